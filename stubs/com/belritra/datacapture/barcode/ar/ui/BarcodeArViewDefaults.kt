// Stand-in for the barcode SDK's AR API: the defaults of the AR view that the info annotation footer and view read.
package com.belritra.datacapture.barcode.ar.ui

import android.graphics.Color
import android.graphics.Typeface
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationAnchor
import com.belritra.datacapture.core.ui.icon.BelritraIcon

object BarcodeArViewDefaults {
    val defaultInfoAnnotationFooterText: String? = null
    val defaultInfoAnnotationFooterIcon: BelritraIcon? = null
    val defaultInfoAnnotationFooterTextSize: Float = 14f
    val defaultInfoAnnotationFooterTypeface: Typeface get() = Typeface.DEFAULT
    val defaultInfoAnnotationFooterTextColor: Int = Color.BLACK
    val defaultInfoAnnotationFooterBackgroundColor: Int = Color.WHITE

    fun getDefaultInfoAnnotationAnchor(): BarcodeArInfoAnnotationAnchor = BarcodeArInfoAnnotationAnchor.TOP
}
