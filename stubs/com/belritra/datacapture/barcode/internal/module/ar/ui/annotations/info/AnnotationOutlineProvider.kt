// Stand-in for the barcode SDK's AR internals: the outline of an info annotation, a rectangle with its width preset's corner radius.
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArInfoAnnotationDataHolder

internal class AnnotationOutlineProvider(private val holder: BarcodeArInfoAnnotationDataHolder) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, holder.width.toPaddingAndCornerRadius())
    }
}
