// Stand-in for the barcode SDK's AR API: the widths of an info annotation.
package com.belritra.datacapture.barcode.ar.ui.annotations.info;

public enum BarcodeArInfoAnnotationWidthPreset {
    SMALL,
    MEDIUM,
    LARGE
}
