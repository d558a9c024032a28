// Stand-in for the barcode SDK's AR internals: what an info annotation's body shows.
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset

internal class BarcodeArBodyElementDataHolder(
    val bodyElements: List<BarcodeArBodyElementRowDataHolder>,
    val backgroundColor: Int,
    val width: BarcodeArInfoAnnotationWidthPreset,
)
