// Stand-in for the barcode SDK's count internals: the count session the SDK's own listeners get.
package com.belritra.datacapture.barcode.internal.module.count.capture

interface InternalBarcodeCountSession {
    fun flush()
    fun value(): Any
    fun valueAt(first: Int, second: Int): Any
}
