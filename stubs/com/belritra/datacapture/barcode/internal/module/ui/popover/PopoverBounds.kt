// Stand-in for the barcode SDK's shared UI internals: the count popover's name for the bounds of its indicator.
package com.belritra.datacapture.barcode.internal.module.ui.popover

typealias PopoverBounds = PopoverIndicatorData
