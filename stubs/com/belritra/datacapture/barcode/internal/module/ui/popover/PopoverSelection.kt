// Stand-in for the barcode SDK's shared UI internals: the count popover's name for its measured size in each orientation.
package com.belritra.datacapture.barcode.internal.module.ui.popover

typealias PopoverSelection = PopoverSizes
