// Stand-in for the barcode SDK's AR API: where a popover annotation sits.
package com.belritra.datacapture.barcode.ar.ui.annotations.popover;

public enum BarcodeArPopoverAnnotationAnchor {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
