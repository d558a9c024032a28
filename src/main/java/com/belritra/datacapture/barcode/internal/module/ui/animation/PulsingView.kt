/*
 * Draws a radial-gradient disc that grows from its center and fades out, over and over, with an
 * optional circular hole cut from the middle. start and stop toggle the running flag, but the
 * pulse plays only while the view is attached to a window. onAttachedToWindow and
 * onDetachedFromWindow resume or cancel the pulse without changing that flag. Each pulse is an
 * AnimatorSet whose end, through PulsingAnimatorListener, clears pulseAnimator and calls
 * resumePulse. resumePulse starts the next pulse as long as running is still true. draw applies
 * the animated scale and the hole.
 */
package com.belritra.datacapture.barcode.internal.module.ui.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Region
import android.graphics.drawable.Animatable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.PathInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.Px
import androidx.core.view.isVisible

internal class PulsingView(
    context: Context,
    @Px size: Int,
    @Px radius: Int,
    @ColorInt colors: IntArray
) : View(context), Animatable {

    companion object {

        const val NO_RADIUS = 0

        /**
         * Scale runs from 0 to 1 over 1000 ms, while alpha holds at 1 for 600 ms and then drops to
         * 0 over 400 ms, so both end together. Any earlier set is cancelled first, so only one
         * pulse runs at a time.
         */
        private fun PulsingView.startPulseAnimations(restartAction: () -> Unit) {
            pulseAnimator?.cancel()

            val scaleAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                interpolator = PathInterpolator(0.4f, 0f, 0.2f, 1f)
                duration = 1000L
                addUpdateListener { onScaleUpdate(it) }
            }

            val alphaAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
                interpolator = LinearInterpolator()
                startDelay = 600L
                duration = 400L
                addUpdateListener { onAlphaUpdate(it) }
            }

            AnimatorSet().apply {
                playTogether(scaleAnimator, alphaAnimator)
                addListener(PulsingAnimatorListener(this@startPulseAnimations, restartAction))
                start()
            }.also { pulseAnimator = it }
        }

        private fun PulsingView.onScaleUpdate(animation: ValueAnimator) {
            // scale is read only in draw, so a redraw must be requested here.
            scale = animation.animatedValue as Float
            invalidate()
        }

        private fun PulsingView.onAlphaUpdate(animation: ValueAnimator) {
            alpha = animation.animatedValue as Float
        }

        private fun PulsingView.resumePulse() {
            // Returning while stopped means a pulse that ends after stop() does not start another.
            if (!isRunning) return

            isVisible = true
            alpha = 1f
            // Each pulse restarts from a point at full opacity.
            scale = 0f
            invalidate()
            startPulseAnimations { resumePulse() }
        }
    }

    /**
     * Writes into the existing layoutParams, so the view needs them set, as it does once added to
     * a parent.
     */
    var size: Int = size
        @Px set(@Px value) {
            if (field == value)
                return
            field = value
            val params = layoutParams
            params.width = value
            params.height = value
        }

    /**
     * The hole is a circle centered at size / 2 with radius value / 2 in integer pixels. For
     * example, size 200 and radius 81 give a circle at (100, 100) of radius 40.
     */
    var radius: Int = radius
        @Px set(@Px value) {
            if (field == value)
                return
            field = value

            clipPath = if (value == NO_RADIUS) null
            else Path().apply {
                addCircle((size / 2).toFloat(), (size / 2).toFloat(), (value / 2).toFloat(), Path.Direction.CW)
            }
        }

    /**
     * contentEquals skips an identical array, and the new colors go straight to the gradient
     * background.
     */
    var colors: IntArray = colors
        @ColorInt set(@ColorInt value) {
            if (!field.contentEquals(value)) {
                field = value
                (background as? GradientDrawable)?.setColors(value)
            }
        }

    private var scale = 0f

    private var running: Boolean = false
    private var clipPath: Path?
    private var pulseAnimator: AnimatorSet? = null

    /**
     * save and restore keep the clip and scale from leaking into later drawing. The clip removes
     * the hole, and the scale shrinks the disc toward its center.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()

        clipPath?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                canvas.clipOutPath(it)
            } else {
                @Suppress("DEPRECATION")
                canvas.clipPath(it, Region.Op.DIFFERENCE)
            }
        }

        val pivot = size / 2f
        canvas.scale(scale, scale, pivot, pivot)

        super.draw(canvas)
        canvas.restore()
    }

    init {
        background = GradientDrawable().apply {
            setColors(colors)
            gradientType = GradientDrawable.RADIAL_GRADIENT
            shape = GradientDrawable.OVAL
            // A gradient radius of size / 2 makes the gradient reach the disc's edge.
            gradientRadius = size / 2f
        }

        isVisible = false

        clipPath = when (radius) {
            NO_RADIUS -> null
            else ->
                Path().apply { addCircle((size / 2).toFloat(), (size / 2).toFloat(), (radius / 2).toFloat(), Path.Direction.CW) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes a pulse that start() requested while the view was detached, or one cut short by
        // an earlier detach.
        if (running) resumePulse()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // running is left unchanged, so a later reattach resumes the pulse.
        pulseAnimator?.cancel()
        pulseAnimator = null
        isVisible = false
    }

    override fun isRunning(): Boolean = running

    override fun start() {
        // Repeated calls are ignored; when detached, the pulse waits for onAttachedToWindow.
        if (running) return
        running = true

        if (isAttachedToWindow) resumePulse()
    }

    override fun stop() {
        pulseAnimator?.cancel()
        pulseAnimator = null
        isVisible = false
        running = false
    }

    // Forgets the finished or cancelled pulse animation
    fun resetAnimator() {
        pulseAnimator = null
    }
}
