// Stand-in for the barcode SDK's shared UI internals: what places a popover by its indicator.
package com.belritra.datacapture.barcode.internal.module.ui.popover

interface PopoverLayoutStrategy {
    fun computePlacement(indicatorData: PopoverIndicatorData, popoverSizes: PopoverSizes): PopoverLayout
}
