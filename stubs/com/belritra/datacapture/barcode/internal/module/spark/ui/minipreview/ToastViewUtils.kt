// Stand-in for the barcode SDK's internals: whether a toast is shown in a container.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.view.View
import android.view.ViewGroup

object ToastViewUtils {
    fun isAttached(container: ViewGroup, toastView: View): Boolean = toastView.parent === container
}
