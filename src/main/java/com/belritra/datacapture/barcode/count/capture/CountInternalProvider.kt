/*
 * Supplies the given BarcodeCount's _impl() result as an untyped zero-argument function.
 */
package com.belritra.datacapture.barcode.count.capture

internal class CountInternalProvider(private val count: BarcodeCount) : () -> Any {
    override fun invoke(): Any {
        return count._impl()
    }
}
