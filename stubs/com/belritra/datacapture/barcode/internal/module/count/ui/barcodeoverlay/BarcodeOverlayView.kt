// Stand-in for the barcode SDK's count view internals: the view over the preview that holds the filtered-out barcodes' shapes (it draws none here).
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeoverlay

import android.content.Context
import android.view.View
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.IndicatorShape

internal class BarcodeOverlayView(
    context: Context,
    colorScheme: NativeBarcodeCountBasicOverlayColorScheme = NativeBarcodeCountBasicOverlayColorScheme.DEFAULT
) : View(context) {
    var items: List<IndicatorShape> = emptyList()
    var infos: List<IndicatorShape> = emptyList()
}
