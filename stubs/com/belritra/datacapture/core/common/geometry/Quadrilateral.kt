// Stand-in for the barcode SDK's geometry values (public API): four corners, such as a barcode's location.
package com.belritra.datacapture.core.common.geometry

data class Quadrilateral(
    val topLeft: Point,
    val topRight: Point,
    val bottomRight: Point,
    val bottomLeft: Point
)
