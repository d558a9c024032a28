// Stand-in for the barcode SDK's geometry values (public API): a width and a height.
package com.belritra.datacapture.core.common.geometry

data class Size2(val width: Float, val height: Float) {
    constructor(width: Int, height: Int) : this(width.toFloat(), height.toFloat())
}
