/*
 * Builds a lookup table from each BarcodeArAnnotationTrigger constant's ordinal to a fixed case
 * number, HIGHLIGHT_TAP 1 and HIGHLIGHT_TAP_AND_BARCODE_SCAN 2, filled once when the class is
 * first initialised.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations;

import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArAnnotationTrigger;

public abstract class AnnotationTriggerSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$BarcodeArAnnotationTrigger;

    static {
        int[] iArr = new int[BarcodeArAnnotationTrigger.values().length];
        // If the enum loaded at run time lacks this constant, the NoSuchFieldError is swallowed
        // and that slot stays 0.
        try {
            iArr[BarcodeArAnnotationTrigger.HIGHLIGHT_TAP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArAnnotationTrigger.HIGHLIGHT_TAP_AND_BARCODE_SCAN.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$BarcodeArAnnotationTrigger = iArr;
    }
}
