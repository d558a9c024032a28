// Stand-in for the barcode SDK's count mode (public API and internals): the mode, over its native counterpart.
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCount
import com.belritra.datacapture.core.capture.DataCaptureContext

class BarcodeCount(private val impl: NativeBarcodeCount) {

    val triggerAutoFocusOnShutter: Boolean = false
    val triggerAutoFocusDelay: Int = 0
    val dataCaptureContext: DataCaptureContext? = null

    fun _impl(): NativeBarcodeCount = impl
}
