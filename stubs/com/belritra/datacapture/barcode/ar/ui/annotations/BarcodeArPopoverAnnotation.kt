// Stand-in for the barcode SDK's AR API: the popover annotation, its listener and tap hook (none here) and visibility.
package com.belritra.datacapture.barcode.ar.ui.annotations

class BarcodeArPopoverAnnotation {
    val listener: BarcodeArPopoverAnnotationListener? = null
    var isPopoverVisible: Boolean = false
    internal val onAnnotationOrElementTap: (() -> Unit)? = null
}
