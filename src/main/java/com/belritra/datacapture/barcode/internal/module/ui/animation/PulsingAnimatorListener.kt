/*
 * Cleans up after a PulsingView pulse once its AnimatorSet is cancelled or ends. Both paths clear
 * the view's pulseAnimator, remove update listeners from every child ValueAnimator and drop the
 * set's own listeners. The end path also runs the finish action, which PulsingView passes in to
 * start the next pulse. The casts assume the set holds only ValueAnimators, as
 * startPulseAnimations builds it.
 */
package com.belritra.datacapture.barcode.internal.module.ui.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ValueAnimator

internal class PulsingAnimatorListener(
    private val owner: PulsingView,
    private val onFinishedAction: () -> Unit
) : AnimatorListenerAdapter() {

    override fun onAnimationCancel(animation: Animator) {
        (animation as AnimatorSet).let {
            owner.resetAnimator()
            it.childAnimations.forEach { animator ->
                (animator as ValueAnimator).removeAllUpdateListeners()
            }
            it.removeAllListeners()
        }
    }

    override fun onAnimationEnd(animation: Animator) {
        (animation as AnimatorSet).let {
            owner.resetAnimator()
            it.childAnimations.forEach { animator ->
                (animator as ValueAnimator).removeAllUpdateListeners()
            }
            it.removeAllListeners()
            onFinishedAction()
        }
    }
}
