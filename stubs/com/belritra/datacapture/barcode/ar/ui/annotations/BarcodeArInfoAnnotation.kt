// Stand-in for the barcode SDK's AR API: the info annotation, here only its hooks that ask for an update on the next frame (nothing draws it, so they do nothing).
package com.belritra.datacapture.barcode.ar.ui.annotations

class BarcodeArInfoAnnotation {
    internal val flagUpdateHeaderOnNextFrame: () -> Unit = {}
    internal val flagUpdateFooterOnNextFrame: () -> Unit = {}
    internal val flagUpdateBodyOnNextFrame: () -> Unit = {}
    internal val flagUpdateCommonOnNextFrame: () -> Unit = {}
}
