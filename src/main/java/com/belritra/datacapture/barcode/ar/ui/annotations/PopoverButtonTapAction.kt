/*
 * Forwards a tap on one popover button to the annotation's listener, along with that button and
 * its index, then runs the annotation's shared tap callback.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.popover.BarcodeArPopoverAnnotationButton

internal class PopoverButtonTapAction(
    private val annotation: BarcodeArPopoverAnnotation,
    private val button: BarcodeArPopoverAnnotationButton,
    private val index: Int
) : () -> Unit {

    override fun invoke() {
        annotation.listener?.onPopoverButtonTapped(annotation, button, index)
        annotation.onAnnotationOrElementTap?.invoke()
    }
}
