// Stand-in for the barcode SDK's internal geometry helpers: a 2D vector, from one point to another.
package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Point
import kotlin.math.hypot

data class Vector(val dx: Float, val dy: Float) {
    constructor(from: Point, to: Point) : this(to.x - from.x, to.y - from.y)

    val length: Float
        get() = hypot(dx, dy)

    fun normalized(): Vector = if (length == 0f) this else Vector(dx / length, dy / length)
}
