// Stand-in for the barcode SDK's count mode (public API): the count view; it shows nothing of its own here.
package com.belritra.datacapture.barcode.count.ui.view

import android.content.Context
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewPresenter

class BarcodeCountView(context: Context) : FrameLayout(context) {

    val presenter: BarcodeCountViewPresenter? = null
    val uiListener: BarcodeCountViewUiListener? = null

    fun disableScanningAndResetBarcodeIndicators() {
    }

    fun onStatusModeEnabled(enabled: Boolean) {
    }
}
