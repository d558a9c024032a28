// Stand-in for the barcode SDK's internals: when the mini preview's layout animation ends, stops its size animators and runs the end action.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator

class AnimatorEndListener(
    private val widthAnimator: ValueAnimator,
    private val heightAnimator: ValueAnimator,
    private val onEndAction: () -> Unit
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        widthAnimator.removeAllUpdateListeners()
        heightAnimator.removeAllUpdateListeners()
        onEndAction()
    }
}
