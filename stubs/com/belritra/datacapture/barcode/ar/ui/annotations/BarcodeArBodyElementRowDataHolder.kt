// Stand-in for the barcode SDK's AR internals: what one row of an info annotation's body shows, and its icon tap hook.
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationBodyComponent
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset

internal data class BarcodeArBodyElementRowDataHolder(
    val bodyElement: BarcodeArInfoAnnotationBodyComponent,
    val width: BarcodeArInfoAnnotationWidthPreset,
    val isEntireAnnotationTappable: Boolean,
    val iconTapped: (isLeft: Boolean) -> Unit,
)
