// Stand-in for the barcode SDK's shared UI internals: the bounds of the indicator a popover is placed by, and the padding added to its size.
package com.belritra.datacapture.barcode.internal.module.ui.popover

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

data class PopoverBounds(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    companion object {
        val sizePadding: Lazy<Float> = lazy { 8.pxFromDp().toFloat() }
    }
}
