/*
 * Reports a shutter press to the presenter, then turns shutterEnabled off until other code turns
 * it back on.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

class ShutterButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        controller.presenter.shutterButtonPressed()
        controller.shutterEnabled = false
    }
}
