// Stand-in for the barcode SDK's AR internals: the settings of an info annotation as a whole, and its tap hook.
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset

internal class BarcodeArInfoAnnotationDataHolder(
    val barcodeData: String?,
    val width: BarcodeArInfoAnnotationWidthPreset,
    val hasTip: Boolean,
    val tipColor: Int,
    val isEntireAnnotationTappable: Boolean,
    val annotationTapped: () -> Unit,
)
