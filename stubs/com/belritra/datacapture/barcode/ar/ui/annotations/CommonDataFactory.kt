// Stand-in for the barcode SDK's AR internals: what hands an info annotation view its annotation-wide data.
package com.belritra.datacapture.barcode.ar.ui.annotations

internal fun interface CommonDataFactory {
    operator fun invoke(): BarcodeArInfoAnnotationDataHolder
}
