// Stand-in for the barcode SDK's count mode (public API and internals): the list session (no list is captured here).
package com.belritra.datacapture.barcode.count.capture.list

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode

class BarcodeCountCaptureListSession {
    fun getCorrectBarcodes(): List<TrackedBarcode> = emptyList()
    fun getAcceptedBarcodes(): List<TrackedBarcode> = emptyList()
    fun getRejectedBarcodes(): List<TrackedBarcode> = emptyList()
}
