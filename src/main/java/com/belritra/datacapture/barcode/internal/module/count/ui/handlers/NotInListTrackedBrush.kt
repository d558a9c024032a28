/*
 * Asks the overlay for a per-barcode brush by calling its accepted, rejected or tracked
 * not-in-list callback for ordinal 1, 2 or 3. BarcodeBrushHandler uses it when the overlay reports
 * a listener is set.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus
import com.belritra.datacapture.core.ui.style.Brush

class NotInListTrackedBrush(
    private val status: BarcodeIndicatorStatus,
    private val handler: BarcodeBrushHandler
) : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? {
        // The barcode given to invoke is the one passed to the overlay, and any other ordinal
        // throws IllegalStateException.
        return when (status.ordinal) {
            1 -> handler.overlayDelegate.brushForAcceptedBarcodeNotInList(it)
            2 -> handler.overlayDelegate.brushForRejectedBarcodeNotInList(it)
            3 -> handler.overlayDelegate.brushForTrackedBarcodeNotInList(it)
            else -> error("Unreachable $status")
        }
    }
}
