// Stand-in for the barcode SDK's AR internals: the sizes of an info annotation's width presets (width, and the padding and corner radius, 8 dp and 12 dp as the rows' gaps).
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal fun BarcodeArInfoAnnotationWidthPreset.toPixels(): Int = when (this) {
    BarcodeArInfoAnnotationWidthPreset.SMALL -> 160.pxFromDp()
    BarcodeArInfoAnnotationWidthPreset.MEDIUM -> 220.pxFromDp()
    BarcodeArInfoAnnotationWidthPreset.LARGE -> 300.pxFromDp()
}

internal fun BarcodeArInfoAnnotationWidthPreset.toPaddingAndCornerRadius(): Float = when (this) {
    BarcodeArInfoAnnotationWidthPreset.SMALL,
    BarcodeArInfoAnnotationWidthPreset.MEDIUM -> 8.pxFromDp().toFloat()
    BarcodeArInfoAnnotationWidthPreset.LARGE -> 12.pxFromDp().toFloat()
}
