/*
 * Reports the exit press to the presenter. When scanning is available, it also disables scanning
 * and resets barcode indicators on the view, if the view is still referenced.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class ExitButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        controller.presenter.exitButtonPressed()
        if (controller.scanningAvailable.isEnabled()) {
            (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()
                ?.disableScanningAndResetBarcodeIndicators()
        }
    }
}
