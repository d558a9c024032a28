// Stand-in for the barcode SDK's native layer (count mode): the overlay's styles.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public enum NativeBarcodeCountBasicOverlayStyle {
    DOT,
    ICON
}
