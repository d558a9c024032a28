/*
 * Delegate for the nullable footer: replacing it flags the footer for update on the next frame and
 * sends the new footer's own property changes to that same flag.
 */
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationFooter
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class BarcodeArInfoAnnotationFooterObserver(
    initialValue: BarcodeArInfoAnnotationFooter?,
    private val annotation: BarcodeArInfoAnnotation,
) : ObservableProperty<BarcodeArInfoAnnotationFooter?>(initialValue) {

    override fun afterChange(
        property: KProperty<*>,
        oldValue: BarcodeArInfoAnnotationFooter?,
        newValue: BarcodeArInfoAnnotationFooter?,
    ) {
        // Reference comparison, so a distinct but equal footer still triggers both steps below.
        if (oldValue !== newValue) {
            annotation.flagUpdateFooterOnNextFrame.invoke()
            // A null footer only flags the update.
            newValue?.setPropertyChangedListener(annotation.flagUpdateFooterOnNextFrame)
        }
    }
}
