/*
 * Builds a new full-size BarcodeOverlayView from the layer manager's context and attaches it to
 * the layer container on every call.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeoverlay.BarcodeOverlayView

internal class OverlayViewFactory(val manager: BarcodeIndicatorManager) : () -> BarcodeOverlayView {
    override fun invoke(): BarcodeOverlayView = BarcodeOverlayView(manager.layerManager.getContext())
        .apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Index 0 puts the overlay first among the container's children, so later siblings
            // draw over it.
            manager.layerManager.getContainer().addView(this, 0)
        }
}
