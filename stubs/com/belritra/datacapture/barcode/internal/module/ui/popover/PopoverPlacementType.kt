// Stand-in for the barcode SDK's shared UI internals: the sides of its indicator a popover can sit on.
package com.belritra.datacapture.barcode.internal.module.ui.popover

enum class PopoverPlacementType {
    VERTICAL_BELOW,
    VERTICAL_ABOVE,
    HORIZONTAL_RIGHT,
    HORIZONTAL_LEFT,
}
