/*
 * Resets the referenced view's presenter. A missing reference, a collected view or a null
 * presenter makes the call a no-op.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class PresenterClearAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()?.presenter?.reset()
    }
}
