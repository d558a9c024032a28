// Stand-in for the barcode SDK's public API: which symbologies a capture reads and the options of each (none are kept here).
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;

import java.util.Set;

public class BarcodeCaptureSettings {

    public void enableSymbologies(Set<Symbology> symbologies) {
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        return new SymbologySettings();
    }
}
