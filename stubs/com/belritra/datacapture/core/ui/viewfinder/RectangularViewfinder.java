// Stand-in for the barcode SDK's public API: the frame an overlay draws to show where to hold the barcode.
package com.belritra.datacapture.core.ui.viewfinder;

public class RectangularViewfinder {

    public RectangularViewfinder(RectangularViewfinderStyle style) {
    }
}
