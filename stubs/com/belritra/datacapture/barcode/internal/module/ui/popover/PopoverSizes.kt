// Stand-in for the barcode SDK's shared UI internals: a popover's measured size in each orientation, and the offsets that centre it.
package com.belritra.datacapture.barcode.internal.module.ui.popover

import android.util.Size

data class PopoverSizes(
    val horizontalSize: Size,
    val verticalSize: Size,
)

fun Size.centerOffsetX(): Int = width / 2

fun Size.centerOffsetY(): Int = height / 2
