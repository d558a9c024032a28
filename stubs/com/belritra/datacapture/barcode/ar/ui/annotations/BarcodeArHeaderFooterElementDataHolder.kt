// Stand-in for the barcode SDK's AR internals: what an info annotation's header or footer shows, and its tap hook.
package com.belritra.datacapture.barcode.ar.ui.annotations

import android.graphics.Typeface
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset
import com.belritra.datacapture.core.ui.icon.BelritraIcon

internal class BarcodeArHeaderFooterElementDataHolder(
    val text: String?,
    val icon: BelritraIcon?,
    val textSize: Float,
    val typeface: Typeface,
    val textColor: Int,
    val backgroundColor: Int,
    val width: BarcodeArInfoAnnotationWidthPreset,
    val isEntireAnnotationTappable: Boolean,
    val elementTapped: () -> Unit,
)
