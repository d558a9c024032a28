/*
 * Delegate for the nullable header that, on change, flags the header for update on the next frame
 * and sends the new header's own property changes to that flag.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationHeader
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BarcodeArInfoAnnotationHeaderObserver(
    initialValue: BarcodeArInfoAnnotationHeader?,
    private val annotation: BarcodeArInfoAnnotation,
) : ObservableProperty<BarcodeArInfoAnnotationHeader?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: BarcodeArInfoAnnotationHeader?,
        newValue: BarcodeArInfoAnnotationHeader?,
    ) {
        // Unlike the footer delegate, this compares with equals, so an equal replacement header is
        // neither flagged nor given the listener.
        if (oldValue != newValue) {
            annotation.flagUpdateHeaderOnNextFrame.invoke()
            newValue?.setPropertyChangedListener(annotation.flagUpdateHeaderOnNextFrame)
        }
    }
}
