/*
 * Toggles status mode and spreads the new value. It notifies the internal listener of the tap,
 * then informs the view if it is still referenced, and last the presenter.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class StatusButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        // The flag flips first, so the view and the presenter both receive the updated value.
        controller.statusModeEnabled = !controller.statusModeEnabled
        controller.internalUiListener?.onStatusButtonTapped()

        (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()?.let {
            it.onStatusModeEnabled(controller.statusModeEnabled)
        }
        controller.presenter.setStatusModeEnabled(controller.statusModeEnabled)
    }
}
