// Stand-in for the barcode SDK's count mode (public API): the listener of the count view's buttons.
package com.belritra.datacapture.barcode.count.ui.view

interface BarcodeCountViewUiListener {
    fun onSingleScanButtonTapped(view: BarcodeCountView)
}
