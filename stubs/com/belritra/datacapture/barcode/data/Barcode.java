/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.data;

/**
 * A recognised barcode: its type and the text it encodes.
 */
public class Barcode {

    private final Symbology symbology;
    private final String data;

    public Barcode(Symbology symbology, String data) {
        this.symbology = symbology;
        this.data = data;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public String getData() {
        return data;
    }

    public int getGlobalId() {
        return 0;
    }
}
