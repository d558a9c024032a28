/*
 * Tells the view's UI listener about a single-scan tap, passing the view itself; nothing happens
 * if the view was collected or has no listener.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountViewCallbacks

class SingleScanButtonAction(private val controller: BarcodeCountControlState) : () -> Unit {
    override fun invoke() {
        (controller.viewReference as BarcodeCountViewCallbacks?)?.weakView?.get()?.let {
            it.uiListener?.onSingleScanButtonTapped(it)
        }
    }
}
