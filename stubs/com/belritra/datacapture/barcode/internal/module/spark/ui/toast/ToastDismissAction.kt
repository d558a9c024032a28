// Stand-in for the barcode SDK's internals: takes a faded-out toast off the screen.
package com.belritra.datacapture.barcode.internal.module.spark.ui.toast

import android.view.View
import android.view.ViewGroup

class ToastDismissAction(private val toastView: View) : () -> Unit {
    override fun invoke() {
        (toastView.parent as? ViewGroup)?.removeView(toastView)
    }
}
