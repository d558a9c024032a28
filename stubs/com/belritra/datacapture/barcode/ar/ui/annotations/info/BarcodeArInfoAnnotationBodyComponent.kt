// Stand-in for the barcode SDK's AR API: a row of an info annotation's body, with what the body row view shows.
package com.belritra.datacapture.barcode.ar.ui.annotations.info

import android.graphics.Typeface
import com.belritra.datacapture.core.ui.icon.BelritraIcon

class BarcodeArInfoAnnotationBodyComponent(
    val text: String?,
    val styledText: CharSequence?,
    val textColor: Int,
    val typeface: Typeface,
    val textSize: Float,
    val textAlignment: Int,
    val leftIcon: BelritraIcon?,
    val rightIcon: BelritraIcon?,
    val isLeftIconTappable: Boolean,
    val isRightIconTappable: Boolean,
)
