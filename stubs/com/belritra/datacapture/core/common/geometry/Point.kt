// Stand-in for the barcode SDK's core: a point.
package com.belritra.datacapture.core.common.geometry

data class Point(val x: Float, val y: Float)
