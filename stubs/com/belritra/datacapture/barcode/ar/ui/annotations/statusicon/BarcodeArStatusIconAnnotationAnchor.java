// Stand-in for the barcode SDK's AR API: where a status icon annotation sits.
package com.belritra.datacapture.barcode.ar.ui.annotations.statusicon;

public enum BarcodeArStatusIconAnnotationAnchor {
    TOP,
    BOTTOM,
    LEFT,
    RIGHT
}
