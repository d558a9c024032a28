// Stand-in for the barcode SDK's count view internals: the state the count view's button actions work on.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewInternalUiListener
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewPresenter

interface BarcodeCountControlState {
    val presenter: BarcodeCountViewPresenter
    val internalUiListener: BarcodeCountViewInternalUiListener?
    val scanningAvailable: ScanningAvailability
    val viewReference: Any?
    var shutterEnabled: Boolean
    var statusModeEnabled: Boolean
}

interface ScanningAvailability {
    fun isEnabled(): Boolean
}
