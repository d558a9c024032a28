// Stand-in for the barcode SDK's public API: the description of a barcode type: its readable name.
package com.belritra.datacapture.barcode.data;

public class SymbologyDescription {

    private final Symbology symbology;

    private SymbologyDescription(Symbology symbology) {
        this.symbology = symbology;
    }

    public static SymbologyDescription create(Symbology symbology) {
        return new SymbologyDescription(symbology);
    }

    public String getReadableName() {
        return symbology.readableName;
    }
}
