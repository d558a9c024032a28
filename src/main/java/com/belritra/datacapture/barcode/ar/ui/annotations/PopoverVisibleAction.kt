/*
 * When run, marks the given annotation's popover as visible.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

internal class PopoverVisibleAction(private val annotation: BarcodeArPopoverAnnotation) :
    () -> Unit {
    override fun invoke() {
        annotation.isPopoverVisible = true
    }
}
