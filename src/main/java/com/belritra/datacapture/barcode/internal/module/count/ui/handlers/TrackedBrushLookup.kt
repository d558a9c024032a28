/*
 * Returns the brush stored in BarcodeBrushHandler for the captured barcode, reading the accepted,
 * rejected or not-in-list map for status ordinal 1, 2 or 3.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus
import com.belritra.datacapture.core.ui.style.Brush

class TrackedBrushLookup(
    private val status: BarcodeIndicatorStatus,
    private val handler: BarcodeBrushHandler,
    private val barcode: TrackedBarcode
) : (TrackedBarcode) -> Brush? {
    override fun invoke(it: TrackedBarcode): Brush? {
        // The constructor's barcode is used and the invoke argument is ignored; brushForStatus
        // passes the same barcode to both. A missing entry gives null and any other ordinal
        // throws.
        return when (status.ordinal) {
            1 -> handler.acceptedBrushes[barcode.globalId]
            2 -> handler.rejectedBrushes[barcode.globalId]
            3 -> handler.notInListBrushes[barcode.globalId]
            else -> error("Unreachable $status")
        }
    }
}
