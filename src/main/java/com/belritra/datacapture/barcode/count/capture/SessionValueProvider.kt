/*
 * Presents an InternalBarcodeCountSession's value() as a zero-argument function, reading it afresh
 * on every call.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession

internal class SessionValueProvider(private val session: InternalBarcodeCountSession) : () -> Any {
    override fun invoke() = session.value()
}
