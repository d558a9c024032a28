// Stand-in for the barcode SDK's native layer (count mode): hands back nothing of its own.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public class NativeBarcodeCount {

    public NativeBarcodeCountSession getSession() {
        return new NativeBarcodeCountSession();
    }
}
