// Stand-in for the barcode SDK's count view internals: the SDK's own listener of the count view's buttons.
package com.belritra.datacapture.barcode.internal.module.count.ui

interface BarcodeCountViewInternalUiListener {
    fun onClearButtonTapped()
    fun onStatusButtonTapped()
}
