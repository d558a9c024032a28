// Stand-in for the barcode SDK's shared UI internals: the popover of buttons, here only the margin it keeps from the container's edges.
package com.belritra.datacapture.barcode.internal.module.ui.popover

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

class ButtonPopoverView private constructor() {
    companion object {
        val edgeMargin: Lazy<Float> = lazy { 8.pxFromDp().toFloat() }
    }
}
