// Stand-in for the barcode SDK's shared UI internals: the orientations of a popover.
package com.belritra.datacapture.barcode.internal.module.ui.popover

enum class PopoverOrientation {
    HORIZONTAL,
    VERTICAL,
}
