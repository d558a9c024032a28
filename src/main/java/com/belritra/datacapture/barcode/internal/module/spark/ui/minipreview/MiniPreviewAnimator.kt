/*
 * Drives the mini preview container's animations: an alpha fade-out whose timing can be deferred
 * once, and a 500 ms resize-and-move. fadeOut stores the running ViewPropertyAnimator in
 * alphaAnimator, and runEndAction clears it when the fade completes. runWhenFading and cancelFade
 * act on that field, so runWhenFading has an effect only between fadeOut and the end of that fade.
 * animateLayout is independent of the fade and plays four animators together in one AnimatorSet.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.PointF
import android.util.Size
import android.view.ViewGroup
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator

internal class MiniPreviewAnimator(
    private val container: ViewGroup,
) {

    /**
     * Non-null from fadeOut until the fade's end action runs; runWhenFading treats it as the
     * fade-in-progress flag.
     */
    private var alphaAnimator: ViewPropertyAnimator? = null
    /**
     * Set by runWhenFading. It makes the next fadeOut wait 500 ms and then fade over 500 ms,
     * instead of hiding the container at once.
     */
    private var hasDelay: Boolean = false

    fun fadeOut(endAction: () -> Unit) {
        alphaAnimator = container.animate()
            .alpha(0.0f)
            .setDuration(if (hasDelay) {
                ANIM_DURATION_MS
            } else {
                0
            })
            .setStartDelay(if (hasDelay) {
                ANIM_DURATION_MS
            } else {
                0
            })
            .setInterpolator(LinearInterpolator())
            .withEndAction { runEndAction(endAction) }
        // Reset after scheduling so the delay applies to one fadeOut call only.
        hasDelay = false
    }

    private fun runEndAction(endAction: () -> Unit) {
        // Cleared before endAction, so a runWhenFading call made from or after endAction sees no
        // fade and does nothing.
        alphaAnimator = null
        endAction()
    }

    fun cancelFade() {
        alphaAnimator?.cancel()
        // Restores full opacity, because cancelling leaves alpha at whatever value the fade had
        // reached.
        container.alpha = 1.0f
    }

    fun runWhenFading(action: () -> Unit) {
        // Does nothing unless a fade started by fadeOut is still pending.
        alphaAnimator?.let {
            container.alpha = 1.0f
            hasDelay = true
            action()
        }
    }

    fun animateLayout(
        layoutParams: ViewGroup.MarginLayoutParams,
        position: PointF,
        currentSize: Size,
        nextSize: Size,
        onEndAction: () -> Unit,
    ) {
        val widthAnimator =
            ValueAnimator.ofInt(currentSize.width, nextSize.width).apply {
                addUpdateListener { onWidthAnimated(layoutParams, it) }
            }

        val heightAnimator =
            ValueAnimator.ofInt(currentSize.height, nextSize.height).apply {
                addUpdateListener { onHeightAnimated(layoutParams, it) }
            }

        // Only an end value is given, so the start x is read from the view when the animation
        // starts.
        val moveXAnimator = ObjectAnimator.ofFloat(
            container, "x",
            position.x,
        )
        val moveYAnimator = ObjectAnimator.ofFloat(
            container, "y",
            position.y,
        )

        AnimatorSet().apply {
            playTogether(
                widthAnimator,
                heightAnimator,
                moveXAnimator,
                moveYAnimator,
            )
            // Set on the AnimatorSet, the interpolator and the 500 ms duration replace each
            // child's own values. At half time this curve gives fraction 0.5, so a width going
            // from 200 to 400 is 300.
            interpolator = AccelerateDecelerateInterpolator()
            duration = ANIM_DURATION_MS
            addListener(AnimatorEndListener(
                widthAnimator,
                heightAnimator,
                onEndAction,
            ))
        }.start()
    }

    private fun onWidthAnimated(
        layoutParams: ViewGroup.MarginLayoutParams,
        animation: ValueAnimator,
    ) {
        // Only the width listener requests layout; the height that the sibling listener writes in
        // the same frame is applied by this request.
        layoutParams.width = animation.animatedValue as Int
        container.requestLayout()
    }

    private fun onHeightAnimated(
        layoutParams: ViewGroup.MarginLayoutParams,
        animation: ValueAnimator,
    ) {
        layoutParams.height = animation.animatedValue as Int
    }

    companion object {
        private const val ANIM_DURATION_MS = 500L
    }
}
