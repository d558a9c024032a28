/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.capture;

/**
 * Options of one symbology, such as "remove_leading_upca_zero" for EAN-13/UPC-A.
 */
public class SymbologySettings {

    public void setExtensionEnabled(String extension, boolean enabled) {
    }
}
