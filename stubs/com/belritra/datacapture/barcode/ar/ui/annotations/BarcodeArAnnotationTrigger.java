// Stand-in for the barcode SDK's AR API: when an annotation shows.
package com.belritra.datacapture.barcode.ar.ui.annotations;

public enum BarcodeArAnnotationTrigger {
    HIGHLIGHT_TAP,
    HIGHLIGHT_TAP_AND_BARCODE_SCAN
}
