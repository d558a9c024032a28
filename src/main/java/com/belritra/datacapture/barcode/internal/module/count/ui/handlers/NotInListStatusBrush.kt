/*
 * Returns the overlay's status-wide brush for the accepted, rejected or plain not-in-list status,
 * without any barcode. BarcodeBrushHandler falls back to it when no stored brush or listener
 * applies.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus
import com.belritra.datacapture.core.ui.style.Brush

class NotInListStatusBrush(
    private val status: BarcodeIndicatorStatus,
    private val handler: BarcodeBrushHandler
) : (Unit) -> Brush? {
    /**
     * Other ordinals throw IllegalStateException through error, but only when invoked.
     * filteredOutBrush builds one for FilteredOut without ever calling it.
     */
    override fun invoke(it: Unit): Brush? {
        // Only the not-in-list statuses (ordinals 1 to 3) reach this supplier
        return when (status.ordinal) {
            1 -> handler.overlayDelegate.acceptedNotInListBrush
            2 -> handler.overlayDelegate.rejectedNotInListBrush
            3 -> handler.overlayDelegate.notInListBrush
            else -> error("Unreachable $status")
        }
    }
}
