/*
 * Fills int tables once at class load that turn enum ordinals into switch case numbers. A switch
 * can then index a table with ordinal() and branch on small constants. Overlay styles are keyed by
 * named constant: DOT 1, ICON 2. Indicator states and appearances are keyed by fixed index. Color
 * schemes go by named constant again: DEFAULT 1, ACCESSIBLE 2. Any value not listed stays 0.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme;
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle;

// Switch lookup tables over overlay styles, indicator states, appearances and color schemes.
public abstract class StyleSwitchMap {
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountBasicOverlayStyle;
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeIndicatorState;

    static {
        int[] styleOrdinals = new int[NativeBarcodeCountBasicOverlayStyle.values().length];
        try {
            // Using DOT.ordinal() rather than a fixed index keeps the mapping correct if styles
            // are reordered. A constant missing at run time raises NoSuchFieldError and leaves
            // only its slot at 0.
            styleOrdinals[NativeBarcodeCountBasicOverlayStyle.DOT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            styleOrdinals[NativeBarcodeCountBasicOverlayStyle.ICON.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountBasicOverlayStyle = styleOrdinals;
        int[] stateOrdinals = new int[BarcodeIndicatorState.values().length];
        try {
            // States are numbered out of order: index 1 gets 1, index 2 gets 2, index 0 gets 3,
            // and indices 3, 4 and 5 get 4, 5 and 6. For example, the state at ordinal 0 lands in
            // case 3.
            stateOrdinals[1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading Recognized only touches the constant; if it is missing, NoSuchFieldError
            // skips the store that follows. Writes up to index 5 need at least six
            // BarcodeIndicatorState values.
            BarcodeIndicatorState state = BarcodeIndicatorState.Recognized;
            stateOrdinals[2] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeIndicatorState state = BarcodeIndicatorState.Recognized;
            stateOrdinals[0] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeIndicatorState state = BarcodeIndicatorState.Recognized;
            stateOrdinals[3] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeIndicatorState state = BarcodeIndicatorState.Recognized;
            stateOrdinals[4] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeIndicatorState state = BarcodeIndicatorState.Recognized;
            stateOrdinals[5] = 6;
        } catch (NoSuchFieldError e) {}
        // Appearance positions 0, 1 and 2 map to 1, 2 and 3, so IndicatorAppearance needs at least
        // three values.
        int[] appearanceOrdinals = new int[IndicatorAppearance.values().length];
        try {
            appearanceOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            IndicatorAppearance appearance = IndicatorAppearance.BRUSH;
            appearanceOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            IndicatorAppearance appearance = IndicatorAppearance.BRUSH;
            appearanceOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] colorSchemeOrdinals = new int[NativeBarcodeCountBasicOverlayColorScheme.values().length];
        try {
            // This table uses the same ordinal-keyed numbering for color schemes as the one built
            // at class load for switches over the same enum.
            colorSchemeOrdinals[NativeBarcodeCountBasicOverlayColorScheme.DEFAULT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            colorSchemeOrdinals[NativeBarcodeCountBasicOverlayColorScheme.ACCESSIBLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeIndicatorState = colorSchemeOrdinals;
    }
}
