// Stand-in for the barcode SDK's core: a size.
package com.belritra.datacapture.core.common.geometry

data class Size2(val width: Float, val height: Float)
