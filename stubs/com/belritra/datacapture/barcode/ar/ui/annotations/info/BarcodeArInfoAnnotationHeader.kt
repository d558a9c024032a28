// Stand-in for the barcode SDK's AR API: the header of an info annotation, here only its change hook (it holds no properties that could change).
package com.belritra.datacapture.barcode.ar.ui.annotations.info

class BarcodeArInfoAnnotationHeader {
    internal fun setPropertyChangedListener(listener: () -> Unit) {
    }
}
