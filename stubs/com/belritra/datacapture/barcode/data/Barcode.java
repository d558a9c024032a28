// Stand-in for the barcode SDK's public API: a recognised barcode: its type and the text it encodes.
package com.belritra.datacapture.barcode.data;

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
