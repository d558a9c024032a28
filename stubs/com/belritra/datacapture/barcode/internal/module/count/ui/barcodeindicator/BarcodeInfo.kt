// Stand-in for the barcode SDK's count view internals: where a tracked barcode's indicator goes, and the view that maps frame points to it.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.ui.DataCaptureView

class BarcodeInfo(val id: Int, val position: Point, val scale: Float) {
    val point: Point
        get() = position
}

interface BarcodeInfoProvider {
    fun toBarcodeInfo(barcode: TrackedBarcode): BarcodeInfo
    fun infoFor(barcode: TrackedBarcode): BarcodeInfo
    fun getDataCaptureView(): DataCaptureView?
    fun calculateScale(location: Quadrilateral): Float
}
