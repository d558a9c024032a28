// Stand-in for the barcode SDK's AR API: the popover annotation, its listener, tap hook and visibility.
package com.belritra.datacapture.barcode.ar.ui.annotations

class BarcodeArPopoverAnnotation {
    var listener: BarcodeArPopoverAnnotationListener? = null
    var isPopoverVisible: Boolean = false
    internal var onAnnotationOrElementTap: (() -> Unit)? = null
}
