/*
 * Adapts a NativeBarcodeCount into a zero-argument function that calls getSession() afresh on
 * every invocation rather than holding a session.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCount
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountSession

internal class CountSessionProvider(private val nativeCount: NativeBarcodeCount) :
    () -> NativeBarcodeCountSession {

    override fun invoke(): NativeBarcodeCountSession {
        return nativeCount.getSession()
    }
}
