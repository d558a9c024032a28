/*
 * Clears highlights through the presenter, then tells the internal UI listener, if any, that clear
 * was tapped.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

class ClearButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        controller.presenter.clearHighlights()
        controller.internalUiListener?.onClearButtonTapped()
    }
}
