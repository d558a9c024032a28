/*
 * Reports a tap on the popover itself to the annotation's listener, then runs the shared tap
 * callback.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

internal class PopoverTapAction(private val annotation: BarcodeArPopoverAnnotation) : () -> Unit {
    override fun invoke() {
        annotation.listener?.onPopoverTapped(annotation)
        annotation.onAnnotationOrElementTap?.invoke()
    }
}
