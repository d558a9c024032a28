// Stand-in for the barcode SDK's AR API: the presets of the circle highlight.
package com.belritra.datacapture.barcode.ar.ui.highlight;

public enum BarcodeArCircleHighlightPreset {
    DOT,
    ICON
}
