// Stand-in for the barcode SDK's count view internals: where the brush handler gets the overlay's brushes.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.ui.style.Brush

interface BarcodeCountBrushProvider {
    val isListenerSet: Boolean
    val acceptedNotInListBrush: Brush?
    val rejectedNotInListBrush: Brush?
    val notInListBrush: Brush?
    fun brushForAcceptedBarcodeNotInList(barcode: TrackedBarcode): Brush?
    fun brushForRejectedBarcodeNotInList(barcode: TrackedBarcode): Brush?
    fun brushForTrackedBarcodeNotInList(barcode: TrackedBarcode): Brush?
}
