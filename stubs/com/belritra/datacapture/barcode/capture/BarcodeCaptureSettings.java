/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.barcode.data.Symbology;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Which symbologies a capture reads (none until enabled) and the options of each.
 */
public class BarcodeCaptureSettings {

    private final Set<Symbology> enabledSymbologies = new HashSet<>();
    private final Map<Symbology, SymbologySettings> symbologySettings = new EnumMap<>(Symbology.class);

    public void enableSymbologies(Set<Symbology> symbologies) {
        enabledSymbologies.addAll(symbologies);
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = symbologySettings.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings();
            symbologySettings.put(symbology, settings);
        }
        return settings;
    }
}
