// Stand-in for the barcode SDK's internal geometry helpers: measures of a quadrilateral.
package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import kotlin.math.hypot

private fun midpoint(a: Point, b: Point) = Point((a.x + b.x) / 2, (a.y + b.y) / 2)

private fun distance(a: Point, b: Point) = hypot(b.x - a.x, b.y - a.y)

private val Quadrilateral.corners: List<Point>
    get() = listOf(topLeft, topRight, bottomRight, bottomLeft)

fun Quadrilateral.getCenter(): Point =
    Point(corners.map { it.x }.average().toFloat(), corners.map { it.y }.average().toFloat())

fun Quadrilateral.getTopCenter(): Point = midpoint(topLeft, topRight)

fun Quadrilateral.getBottomCenter(): Point = midpoint(bottomLeft, bottomRight)

val Quadrilateral.width: Float
    get() = (distance(topLeft, topRight) + distance(bottomLeft, bottomRight)) / 2

val Quadrilateral.height: Float
    get() = (distance(topLeft, bottomLeft) + distance(topRight, bottomRight)) / 2

fun Quadrilateral.boundingBox(): Quadrilateral {
    val left = corners.minOf { it.x }
    val right = corners.maxOf { it.x }
    val top = corners.minOf { it.y }
    val bottom = corners.maxOf { it.y }
    return Quadrilateral(Point(left, top), Point(right, top), Point(right, bottom), Point(left, bottom))
}

operator fun Quadrilateral.contains(point: Point): Boolean {
    var inside = false
    var previous = corners.last()
    for (current in corners) {
        if ((current.y > point.y) != (previous.y > point.y) &&
            point.x < (previous.x - current.x) * (point.y - current.y) / (previous.y - current.y) + current.x
        ) {
            inside = !inside
        }
        previous = current
    }
    return inside
}
