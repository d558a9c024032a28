// Stand-in for the barcode SDK's count view internals: the warning background of an indicator (a plain view), the defaults' provider and a cluster barcode's name.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.content.Context
import android.view.View
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeBarcode

internal class WarningBackgroundView(context: Context) : View(context) {
    var colorScheme = NativeBarcodeCountBasicOverlayColorScheme.DEFAULT

    fun start() {
    }

    fun stop() {
    }
}

object DefaultProvider : () -> BarcodeIndicatorDefaults {
    override fun invoke(): BarcodeIndicatorDefaults = BarcodeIndicatorDefaults.instance
}

object BarcodeNameFormatter : (NativeBarcode) -> CharSequence {
    override fun invoke(barcode: NativeBarcode): CharSequence = barcode.asBarcodeRecord()?.data ?: ""
}
