/*
 * Holds the same preset-to-case table as the legacy map in this package, but in its own array, so
 * changing one table leaves the other untouched.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset;

public abstract class InfoWidthPresetSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationWidthPreset;

    static {
        // Built once on first class use; unlisted presets keep 0.
        int[] iArr = new int[BarcodeArInfoAnnotationWidthPreset.values().length];
        try {
            iArr[BarcodeArInfoAnnotationWidthPreset.SMALL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArInfoAnnotationWidthPreset.MEDIUM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            // For example, if LARGE has ordinal 2, iArr[2] becomes 3; if the constant is absent at
            // run time, the caught error leaves that slot at 0.
            iArr[BarcodeArInfoAnnotationWidthPreset.LARGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationWidthPreset = iArr;
    }
}
