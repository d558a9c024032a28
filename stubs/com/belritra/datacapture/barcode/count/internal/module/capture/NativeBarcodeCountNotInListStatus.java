// Stand-in for the barcode SDK's native layer (count mode): what was decided for a barcode not in the list.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public enum NativeBarcodeCountNotInListStatus {
    NONE,
    ACCEPTED,
    REJECTED
}
