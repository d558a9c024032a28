/*
 * Property delegate for the annotation's anchor that flags only the common part for update on the
 * next frame when a different anchor is assigned.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationAnchor
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BarcodeArInfoAnnotationAnchorObserver(
    initialValue: BarcodeArInfoAnnotationAnchor,
    private val annotation: BarcodeArInfoAnnotation,
) : ObservableProperty<BarcodeArInfoAnnotationAnchor>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: BarcodeArInfoAnnotationAnchor,
        newValue: BarcodeArInfoAnnotationAnchor,
    ) {
        // Anchors are compared with equals, so assigning an anchor equal to the current one
        // triggers nothing.
        if (oldValue != newValue) {
            annotation.flagUpdateCommonOnNextFrame.invoke()
        }
    }
}
