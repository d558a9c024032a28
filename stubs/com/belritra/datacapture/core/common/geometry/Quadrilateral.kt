// Stand-in for the barcode SDK's core: a quadrilateral by its four corners.
package com.belritra.datacapture.core.common.geometry

data class Quadrilateral(val topLeft: Point, val topRight: Point, val bottomRight: Point, val bottomLeft: Point)
