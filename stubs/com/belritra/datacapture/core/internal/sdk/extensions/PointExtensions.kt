// Stand-in for the barcode SDK's internal extension functions: point arithmetic.
package com.belritra.datacapture.core.internal.sdk.extensions

import com.belritra.datacapture.core.common.geometry.Point

operator fun Point.plus(other: Point): Point = Point(x + other.x, y + other.y)

fun Point.distanceSquared(other: Point): Float {
    val dx = other.x - x
    val dy = other.y - y
    return dx * dx + dy * dy
}
