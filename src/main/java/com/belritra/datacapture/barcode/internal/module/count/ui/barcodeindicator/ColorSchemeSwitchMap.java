/*
 * Builds, at class load, a table from a color scheme's ordinal to a case number: DEFAULT 1,
 * ACCESSIBLE 2, and any other scheme 0. A switch reads table[scheme.ordinal()] and branches on
 * that number.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme;

// Switch lookup table over overlay color schemes.
public abstract class ColorSchemeSwitchMap {
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountBasicOverlayColorScheme;

    static {
        int[] colorSchemeOrdinals = new int[NativeBarcodeCountBasicOverlayColorScheme.values().length];
        // Each constant has its own try block, so a NoSuchFieldError for one leaves only its slot
        // at 0.
        try {
            colorSchemeOrdinals[NativeBarcodeCountBasicOverlayColorScheme.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            colorSchemeOrdinals[NativeBarcodeCountBasicOverlayColorScheme.ACCESSIBLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountBasicOverlayColorScheme = colorSchemeOrdinals;
    }
}
