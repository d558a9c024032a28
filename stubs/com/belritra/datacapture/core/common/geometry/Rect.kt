// Stand-in for the barcode SDK's geometry values (public API): an axis-aligned rectangle from its top-left origin.
package com.belritra.datacapture.core.common.geometry

data class Rect(val origin: Point, val size: Size2)

fun Rect.contains(point: Point): Boolean =
    point.x >= origin.x && point.x <= origin.x + size.width &&
        point.y >= origin.y && point.y <= origin.y + size.height
