// Stand-in for the barcode SDK's public API: a capture's state after a frame: the barcode first recognised in it, if any.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;

public class BarcodeCaptureSession {

    private final Barcode newlyRecognizedBarcode;

    public BarcodeCaptureSession(Barcode newlyRecognizedBarcode) {
        this.newlyRecognizedBarcode = newlyRecognizedBarcode;
    }

    public Barcode getNewlyRecognizedBarcode() {
        return newlyRecognizedBarcode;
    }
}
