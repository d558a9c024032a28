// Stand-in for the barcode SDK's AR API: the info annotation, here only the hooks that mark its parts for an update on the next frame.
package com.belritra.datacapture.barcode.ar.ui.annotations

class BarcodeArInfoAnnotation {
    internal var updateHeaderOnNextFrame = false
    internal var updateFooterOnNextFrame = false
    internal var updateBodyOnNextFrame = false
    internal var updateCommonOnNextFrame = false

    internal val flagUpdateHeaderOnNextFrame: () -> Unit = { updateHeaderOnNextFrame = true }
    internal val flagUpdateFooterOnNextFrame: () -> Unit = { updateFooterOnNextFrame = true }
    internal val flagUpdateBodyOnNextFrame: () -> Unit = { updateBodyOnNextFrame = true }
    internal val flagUpdateCommonOnNextFrame: () -> Unit = { updateCommonOnNextFrame = true }
}
