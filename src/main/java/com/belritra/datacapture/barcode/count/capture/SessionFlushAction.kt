/*
 * Wraps an InternalBarcodeCountSession as a zero-argument function; each invocation calls flush()
 * on that session.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession

internal class SessionFlushAction(private val session: InternalBarcodeCountSession) : () -> Unit {
    override fun invoke() {
        session.flush()
    }
}
