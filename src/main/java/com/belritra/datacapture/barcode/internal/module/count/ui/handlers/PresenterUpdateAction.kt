/*
 * Asks the weakly referenced view's presenter to update, and does nothing when the reference, the
 * view or the presenter is null.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class PresenterUpdateAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()?.presenter?.update()
    }
}
