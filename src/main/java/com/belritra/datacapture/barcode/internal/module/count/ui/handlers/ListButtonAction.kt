/*
 * Forwards a list button press to the controller's presenter and does nothing more.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

class ListButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        controller.presenter.listButtonPressed()
    }
}
