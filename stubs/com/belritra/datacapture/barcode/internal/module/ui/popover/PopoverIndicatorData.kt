// Stand-in for the barcode SDK's shared UI internals: the indicator a popover is placed by, and the margin between them.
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
    }
}
