// Stand-in for the barcode SDK's native layer (count mode): the overlay's colour schemes.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public enum NativeBarcodeCountBasicOverlayColorScheme {
    DEFAULT,
    ACCESSIBLE
}
