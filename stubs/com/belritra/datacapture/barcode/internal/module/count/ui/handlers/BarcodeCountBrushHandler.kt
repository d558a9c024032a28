// Stand-in for the barcode SDK's count view internals: the brushes of the indicators, per barcode and status.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeIndicatorStatus
import com.belritra.datacapture.core.ui.style.Brush

interface BarcodeCountBrushHandler {
    fun setTrackedBrush(barcode: TrackedBarcode, brush: Brush?)
    fun setAcceptedBrush(barcode: TrackedBarcode, brush: Brush?)
    fun setRejectedBrush(barcode: TrackedBarcode, brush: Brush?)
    fun setNotInListBrush(barcode: TrackedBarcode, brush: Brush?)
    fun brushForStatus(barcode: TrackedBarcode, status: BarcodeIndicatorStatus): Brush?
    fun filteredOutBrush(): Brush?

    fun getBrush(barcode: TrackedBarcode, status: BarcodeIndicatorStatus): Brush? = brushForStatus(barcode, status)

    fun getRecognizedBrush(): Brush? = null
}
