// Stand-in for the barcode SDK's internals: runs the toast's end action when its animation ends.
package com.belritra.datacapture.barcode.internal.module.spark.ui.toast

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ToastAnimatorListener(private val endAction: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        endAction()
    }
}
