/*
 * Boolean property delegate that flags only the annotation's common part for update on the next
 * frame, and only when the stored value flips.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BarcodeArInfoAnnotationCommonFlagObserver(
    initialValue: Boolean,
    private val annotation: BarcodeArInfoAnnotation,
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            annotation.flagUpdateCommonOnNextFrame.invoke()
        }
    }
}
