/*
 * Exposes an InternalBarcodeCountSession's valueAt lookup as an untyped two-argument function.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.internal.module.count.capture.InternalBarcodeCountSession

internal class SessionIntPairFunction(private val session: InternalBarcodeCountSession) :
    (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        // Only null reaches the (0, 0) fallback, so (3, null) becomes valueAt(0, 0); a non-Int
        // argument makes the cast throw ClassCastException.
        val firstInt = first as Int?
        val secondInt = second as Int?

        // Missing values fall back to (0, 0).
        return if (firstInt != null && secondInt != null) {
            session.valueAt(firstInt, secondInt)
        } else {
            session.valueAt(0, 0)
        }
    }
}
