/*
 * Property delegate for a Boolean setting that, after its value actually changes, flags the
 * annotation's header, footer, body and common parts to update on the next frame.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BarcodeArInfoAnnotationAllFlagsObserver(
    initialValue: Boolean,
    private val annotation: BarcodeArInfoAnnotation,
) : ObservableProperty<Boolean>(initialValue) {

    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Assigning the current value again does nothing.
        if (oldValue != newValue) {
            annotation.apply {
                flagUpdateHeaderOnNextFrame.invoke()
                flagUpdateFooterOnNextFrame.invoke()
                flagUpdateBodyOnNextFrame.invoke()
                flagUpdateCommonOnNextFrame.invoke()
            }
        }
    }
}
