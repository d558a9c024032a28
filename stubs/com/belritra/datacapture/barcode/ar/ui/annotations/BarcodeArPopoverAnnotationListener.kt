// Stand-in for the barcode SDK's AR API: the listener of a popover annotation.
package com.belritra.datacapture.barcode.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.popover.BarcodeArPopoverAnnotationButton

interface BarcodeArPopoverAnnotationListener {
    fun onPopoverButtonTapped(popover: BarcodeArPopoverAnnotation, button: BarcodeArPopoverAnnotationButton, buttonIndex: Int)
    fun onPopoverTapped(popover: BarcodeArPopoverAnnotation)
}
