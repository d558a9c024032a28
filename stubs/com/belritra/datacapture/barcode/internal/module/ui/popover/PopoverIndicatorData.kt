// Stand-in for the barcode SDK's shared UI internals: the indicator a popover is placed by (its bounds), the margin between them and the padding added to its size.
package com.belritra.datacapture.barcode.internal.module.ui.popover

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

data class PopoverIndicatorData(
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
) {
    companion object {
        val margin: Int by lazy { 8.pxFromDp() }
        val sizePadding: Lazy<Float> = lazy { 8.pxFromDp().toFloat() }
    }
}
