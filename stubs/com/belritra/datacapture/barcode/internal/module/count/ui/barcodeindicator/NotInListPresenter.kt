// Stand-in for the barcode SDK's count view internals: the not-in-list popover's presenter, as the indicators see it.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.View
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus
import com.belritra.datacapture.barcode.internal.module.count.ui.BarcodeCountViewLayerManager
import com.belritra.datacapture.barcode.internal.module.count.ui.popover.NotInListPopover

interface NotInListPresenter {
    var status: NativeBarcodeCountNotInListStatus
    var barcode: TrackedBarcode?
    val popover: NotInListPopover
    val layerManager: BarcodeCountViewLayerManager
    val barcodeInfoProvider: BarcodeInfoProvider
    val indicatorHolder: NotInListIndicatorHolder
    val listener: NotInListListener
}

interface NotInListIndicatorHolder {
    fun firstView(): View
    fun secondView(): View
}

interface NotInListListener {
    fun didCancelNotInListBarcode(barcode: TrackedBarcode)
}
