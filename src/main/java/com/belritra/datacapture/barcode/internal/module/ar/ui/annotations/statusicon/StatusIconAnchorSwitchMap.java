/*
 * Maps each BarcodeArStatusIconAnnotationAnchor ordinal to a case number, TOP 1, BOTTOM 2, LEFT 3
 * and RIGHT 4, in an array separate from the status icon table in InfoAnchorSwitchMap, filled once
 * during static initialisation.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.statusicon;

import com.belritra.datacapture.barcode.ar.ui.annotations.statusicon.BarcodeArStatusIconAnnotationAnchor;

public abstract class StatusIconAnchorSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$statusicon$BarcodeArStatusIconAnnotationAnchor;

    static {
        // The array is sized by the enum, so every ordinal has a slot; unlisted constants read 0.
        int[] iArr = new int[BarcodeArStatusIconAnnotationAnchor.values().length];
        try {
            // For example, if TOP has ordinal 3, iArr[3] becomes 1; a missing constant's error is
            // caught and its slot stays 0.
            iArr[BarcodeArStatusIconAnnotationAnchor.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArStatusIconAnnotationAnchor.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArStatusIconAnnotationAnchor.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArStatusIconAnnotationAnchor.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$statusicon$BarcodeArStatusIconAnnotationAnchor = iArr;
    }
}
