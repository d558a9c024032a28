// Stand-in for the barcode SDK's public API: the options of one symbology (none are kept here).
package com.belritra.datacapture.barcode.capture;

public class SymbologySettings {

    public void setExtensionEnabled(String extension, boolean enabled) {
    }
}
