// Stand-in for the barcode SDK's internals: the sizes (pixels) and timing of the spark scan toast and mini preview.
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

object ToastConstants {
    val toastElevation: Lazy<Int> = lazy { 6.pxFromDp() }
    val toastTopMargin: Lazy<Int> = lazy { 16.pxFromDp() }
    val horizontalMargin: Lazy<Int> = lazy { 16.pxFromDp() }
    val verticalMargin: Lazy<Int> = lazy { 16.pxFromDp() }
    val minToolbarSize: Lazy<Int> = lazy { 48.pxFromDp() }
    val maxToolbarSize: Lazy<Int> = lazy { 64.pxFromDp() }
    val maxPreviewDimension: Lazy<Int> = lazy { 400.pxFromDp() }
    val cornerRadius: Int get() = 8.pxFromDp()
    const val hideDelay: Long = 2000L
}
