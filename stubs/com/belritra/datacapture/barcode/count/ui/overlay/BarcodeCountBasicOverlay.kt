// Stand-in for the barcode SDK's count mode (public API): the count overlay; it sets no brushes and has no listener here.
package com.belritra.datacapture.barcode.count.ui.overlay

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.BarcodeCountBrushProvider
import com.belritra.datacapture.core.ui.style.Brush

class BarcodeCountBasicOverlay : BarcodeCountBrushProvider {
    override val isListenerSet: Boolean = false
    override val acceptedNotInListBrush: Brush? = null
    override val rejectedNotInListBrush: Brush? = null
    override val notInListBrush: Brush? = null

    override fun brushForAcceptedBarcodeNotInList(barcode: TrackedBarcode): Brush? = null

    override fun brushForRejectedBarcodeNotInList(barcode: TrackedBarcode): Brush? = null

    override fun brushForTrackedBarcodeNotInList(barcode: TrackedBarcode): Brush? = null
}
