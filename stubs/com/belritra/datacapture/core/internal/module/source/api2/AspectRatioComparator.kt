// Stand-in for the barcode SDK's Camera2 internals: orders sizes by how near their aspect ratio is to a target.
package com.belritra.datacapture.core.internal.module.source.api2

import android.util.Size
import kotlin.math.abs

internal class AspectRatioComparator(private val targetAspectRatio: Float) : Comparator<Size> {
    override fun compare(a: Size, b: Size): Int = distance(a).compareTo(distance(b))

    private fun distance(size: Size) = abs(size.width.toFloat() / size.height - targetAspectRatio)
}
