/*
 * Shows three images stacked vertically that fade from opaque to transparent over and over, each
 * fade starting after its own delay so the fades ripple through the stack. Attaching the view
 * starts the loops through restartAnimations, and detaching cancels them and drops the animators.
 * Each fade's end action starts a new fade on the same image, so a loop runs until it is
 * cancelled. The direction decides whether the ripple starts at the bottom or at the top image.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui

import android.content.Context
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class ArrowAnimationView(context: Context) : LinearLayout(context, null, 0) {

    @Suppress("WeakerAccess")
    internal var topAnimator: ViewPropertyAnimator? = null

    private var middleAnimator: ViewPropertyAnimator? = null
    private var bottomAnimator: ViewPropertyAnimator? = null

    @Suppress("WeakerAccess")
    internal val topImage: ImageView
    private val middleImage: ImageView
    private val bottomImage: ImageView
    /**
     * Read only by restartAnimations, so a new value takes effect on the next restart or attach.
     */
    var direction: ArrowDirection = ArrowDirection.UP

    init {
        orientation = VERTICAL
        topImage = ImageView(context).apply {
            addView(this)
        }

        middleImage = ImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // The margin is a negative dp value, so this image is pulled up to overlap the one
                // above it.
                setMargins(0, firstMargin, 0, 0)
            }
            addView(this)
        }

        bottomImage = ImageView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(0, secondMargin, 0, 0)
            }
            addView(this)
        }
    }

    fun restartAnimations() {
        // Cancelling the running fades stops their loops, because an end action set with
        // withEndAction does not run when its animation is cancelled.
        topAnimator?.cancel()
        middleAnimator?.cancel()
        bottomAnimator?.cancel()

        // staggered start delays of the outer arrows, depending on the direction
        val delays = when (direction) {
            ArrowDirection.UP -> {
                667L to 0L
            }
            ArrowDirection.DOWN -> {
                0L to 667L
            }
        }

        topAnimator = fadeOut(topImage, delays.first)
        middleAnimator = fadeOut(middleImage, 333L)
        bottomAnimator = fadeOut(bottomImage, delays.second)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restartAnimations()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        topAnimator?.cancel()
        middleAnimator?.cancel()
        bottomAnimator?.cancel()
        topAnimator = null
        middleAnimator = null
        bottomAnimator = null
    }

    private fun fadeOut(view: View, delay: Long): ViewPropertyAnimator {
        // Reset to fully opaque on every cycle; without this, a restarted fade would go from 0 to
        // 0 and show nothing.
        view.alpha = 1f

        return view.animate()
            .setDuration(1667L)
            .setInterpolator(LinearInterpolator())
            .alpha(0f)
            .setStartDelay(delay)
            .withEndAction {
                // restart the fade without delay, looping the animation
                this.fadeOut(view, 0)
            }
            .also {
                it.start()
            }
    }

    companion object {
        /**
         * Negative values, so the lower images overlap the ones above them.
         */
        private val firstMargin = pxFromDp(-2)
        private val secondMargin = pxFromDp(-5)
    }
}
