/*
 * Maps each BarcodeArInfoAnnotationWidthPreset ordinal to a case number, SMALL 1, MEDIUM 2 and
 * LARGE 3, built once during static initialisation.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset;

public abstract class InfoWidthPresetLegacySwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationWidthPreset;

    static {
        // Slots for unlisted presets, or for listed ones that raise NoSuchFieldError because the
        // runtime enum lacks them, stay 0.
        int[] iArr = new int[BarcodeArInfoAnnotationWidthPreset.values().length];
        try {
            iArr[BarcodeArInfoAnnotationWidthPreset.SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if MEDIUM has ordinal 1, iArr[1] is set to 2 here.
            iArr[BarcodeArInfoAnnotationWidthPreset.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArInfoAnnotationWidthPreset.LARGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationWidthPreset = iArr;
    }
}
