// Stand-in for the barcode SDK's Camera2 internals: orders preview sizes from the smallest area up.
package com.belritra.datacapture.core.internal.module.source.api2

import android.util.Size

internal class PreviewSizeComparator : Comparator<Size> {
    override fun compare(a: Size, b: Size): Int =
        (a.width.toLong() * a.height).compareTo(b.width.toLong() * b.height)
}
