// Stand-in for the barcode SDK's geometry values (public API): a point, in the unit its user works in.
package com.belritra.datacapture.core.common.geometry

data class Point(val x: Float, val y: Float)
