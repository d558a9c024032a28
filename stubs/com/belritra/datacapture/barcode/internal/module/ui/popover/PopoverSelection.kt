// Stand-in for the barcode SDK's shared UI internals: a popover's measured size in each orientation.
package com.belritra.datacapture.barcode.internal.module.ui.popover

import android.util.Size

data class PopoverSelection(
    val horizontal: Size,
    val vertical: Size,
)
