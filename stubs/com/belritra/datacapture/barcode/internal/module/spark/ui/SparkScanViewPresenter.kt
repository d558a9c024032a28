// Stand-in for the barcode SDK's internals: the presenter of a spark scan view, told what the user does in it.
package com.belritra.datacapture.barcode.internal.module.spark.ui

import com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview.ScanPresenter

interface SparkScanViewPresenter : ScanPresenter {
    fun onMiniPreviewButtonClicked()

    fun onMiniPreviewClicked()

    fun onZoomGesture(zoomIn: Boolean)

    fun onToolbarButtonClicked()
}
