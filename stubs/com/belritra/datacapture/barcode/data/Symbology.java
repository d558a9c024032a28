// Stand-in for the barcode SDK's public API: the barcode types, each with the name shown to users.
package com.belritra.datacapture.barcode.data;

public enum Symbology {
    CODE128("Code 128"),
    CODE39("Code 39"),
    CODE93("Code 93"),
    EAN13_UPCA("EAN-13/UPC-A"),
    UPCE("UPC-E"),
    EAN8("EAN-8"),
    INTERLEAVED_TWO_OF_FIVE("Interleaved 2 of 5"),
    GS1_DATABAR("GS1 DataBar"),
    GS1_DATABAR_EXPANDED("GS1 DataBar Expanded"),
    QR("QR Code"),
    DATA_MATRIX("Data Matrix");

    final String readableName;

    Symbology(String readableName) {
        this.readableName = readableName;
    }
}
