/*
 * Decides whether a touch counts as a valid target. It confirms only a repeat touch on the same
 * barcode, checked by globalId, and then checks visibility according to the barcode's current
 * indicator status.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Color
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Point

/**
 * Checks whether a dot or circle is a valid touch target.
 */
internal class TouchTargetPredicate(val manager: BarcodeIndicatorManager) :
    Function3<TrackedBarcode?, TrackedBarcode?, Point, Boolean> {
    override fun invoke(
        touchedBarcode: TrackedBarcode?,
        previouslyTouched: TrackedBarcode?,
        point: Point
    ): Boolean {
        // Both barcodes must be non-null and share a globalId. A first touch or a touch on a
        // different barcode gives false.
        return if (
            previouslyTouched != null &&
            touchedBarcode != null && previouslyTouched.globalId == touchedBarcode.globalId
        ) {
            // The status is resolved from the barcode's actual scan state, unlike the brush
            // provider, which always uses SCANNED.
            when (val status = manager.getIndicatorStatus(previouslyTouched, manager.getScanStatus(previouslyTouched))) {
                BarcodeIndicatorStatus.Recognized -> {
                    // A recognized barcode is not a target when its brush is fully transparent
                    manager.brushHandler.getRecognizedBrush()?.let {
                        // With no recognized brush the check gives true. With a brush whose fill
                        // alpha is 0, for example a fully transparent fill, it gives false.
                        Color.alpha(it.fillColor) != 0
                    } ?: true
                }
                else -> manager.indicatorViews[previouslyTouched.globalId]?.let { view ->
                    DotVisibilityRules.isDotVisible(
                        previouslyTouched,
                        manager.overlayStyle,
                        status,
                        DotBrushProvider(manager.brushHandler)
                    )
                } ?: false
            }
        } else {
            // No previous touch, no current barcode, or mismatched ids all reject the touch.
            false
        }
    }
}
