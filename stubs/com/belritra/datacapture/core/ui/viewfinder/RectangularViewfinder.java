/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.ui.viewfinder;

/**
 * The frame an overlay draws to show the user where to hold the barcode.
 */
public class RectangularViewfinder {

    public RectangularViewfinder(RectangularViewfinderStyle style) {
    }
}
