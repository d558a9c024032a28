/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Barcode;

/**
 * The state of a capture after a frame: the barcode first recognised in it, if any.
 */
public class BarcodeCaptureSession {

    private final Barcode newlyRecognizedBarcode;

    public BarcodeCaptureSession(Barcode newlyRecognizedBarcode) {
        this.newlyRecognizedBarcode = newlyRecognizedBarcode;
    }

    public Barcode getNewlyRecognizedBarcode() {
        return newlyRecognizedBarcode;
    }
}
