// Stand-in for the barcode SDK's public API: the styles of a rectangular viewfinder.
package com.belritra.datacapture.core.ui.viewfinder;

public enum RectangularViewfinderStyle {
    SQUARE
}
