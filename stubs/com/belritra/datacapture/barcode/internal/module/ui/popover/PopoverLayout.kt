// Stand-in for the barcode SDK's shared UI internals: where a popover goes, and whether it is cancelled (its indicator is off the container).
package com.belritra.datacapture.barcode.internal.module.ui.popover

data class PopoverLayout(
    val orientation: PopoverOrientation,
    val x: Int,
    val y: Int,
    val cancelled: Boolean,
)
