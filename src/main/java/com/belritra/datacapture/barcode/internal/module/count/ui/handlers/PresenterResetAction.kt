/*
 * Calls reset on the presenter of the weakly held view and skips silently when any link in that
 * chain is null.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class PresenterResetAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()?.presenter?.reset()
    }
}
