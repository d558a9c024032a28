/*
 * Maps gestures reported by the mini preview's touch listener to presenter calls: a click goes to
 * onMiniPreviewClicked, and zoom in and zoom out go to onZoomGesture(true) and
 * onZoomGesture(false). The presenter is read from the layout on every gesture, so one assigned
 * after construction is used. While it is null, gestures are dropped.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanGesture

internal class MiniPreviewGestureHandler(
    private val layout: MiniPreviewTouchLayout,
) : (SparkScanGesture) -> Unit {

    override fun invoke(gesture: SparkScanGesture) {
        when (gesture) {
            SparkScanGesture.CLICK -> {
                (layout.presenter as SparkScanViewPresenter?)?.onMiniPreviewClicked()
            }
            SparkScanGesture.ZOOM_IN -> {
                (layout.presenter as SparkScanViewPresenter?)?.onZoomGesture(true)
            }
            SparkScanGesture.ZOOM_OUT -> {
                (layout.presenter as SparkScanViewPresenter?)?.onZoomGesture(false)
            }
            else -> {}
        }
    }
}
