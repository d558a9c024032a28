/*
 * Reports whether BarcodeBrushHandler holds a brush for the captured barcode in the map for status
 * ordinal 1, 2 or 3. brushForStatus uses this to decide whether a stored brush wins.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus

class TrackedBrushPresenceCheck(
    private val status: BarcodeIndicatorStatus,
    private val handler: BarcodeBrushHandler,
    private val barcode: TrackedBarcode
) : (TrackedBarcode) -> Boolean {
    override fun invoke(it: TrackedBarcode): Boolean {
        // An entry set with a null brush is stored as transparent, so it still counts as present
        // and blocks the listener and overlay fallbacks.
        return when (status.ordinal) {
            1 -> handler.acceptedBrushes.containsKey(barcode.globalId)
            2 -> handler.rejectedBrushes.containsKey(barcode.globalId)
            3 -> handler.notInListBrushes.containsKey(barcode.globalId)
            else -> error("Unreachable $status")
        }
    }
}
