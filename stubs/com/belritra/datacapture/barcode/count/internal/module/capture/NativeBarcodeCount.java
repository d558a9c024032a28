// Stand-in for the barcode SDK's native layer (count mode): the mode; its session is empty.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public class NativeBarcodeCount {

    public NativeBarcodeCountSession getSession() {
        return new NativeBarcodeCountSession();
    }
}
