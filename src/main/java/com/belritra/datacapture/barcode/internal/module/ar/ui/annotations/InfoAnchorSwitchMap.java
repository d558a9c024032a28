/*
 * Builds three lookup tables, one each for the info, status icon and popover anchor enums. Each
 * maps a constant's ordinal to a case number: TOP 1, BOTTOM 2, LEFT 3, RIGHT 4. All three are
 * filled in one static initialiser the first time the class is used. Each table is sized and
 * indexed by its own enum, so the same numbers can sit at different positions in different tables.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations;

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationAnchor;
import com.belritra.datacapture.barcode.ar.ui.annotations.popover.BarcodeArPopoverAnnotationAnchor;
import com.belritra.datacapture.barcode.ar.ui.annotations.statusicon.BarcodeArStatusIconAnnotationAnchor;

public abstract class InfoAnchorSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationAnchor;
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$statusicon$BarcodeArStatusIconAnnotationAnchor;
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$popover$BarcodeArPopoverAnnotationAnchor;

    static {
        // The array is sized from the enum itself, so any constant not listed below keeps the
        // default 0, which is never used as a case number here.
        int[] iArr = new int[BarcodeArInfoAnnotationAnchor.values().length];
        // Each try guards one constant: if the enum loaded at run time lacks it, NoSuchFieldError
        // is caught and only that slot stays 0 while the rest are still filled.
        try {
            iArr[BarcodeArInfoAnnotationAnchor.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArInfoAnnotationAnchor.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArInfoAnnotationAnchor.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArInfoAnnotationAnchor.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$info$BarcodeArInfoAnnotationAnchor = iArr;
        // This table uses the same numbering as the info table but is indexed by
        // BarcodeArStatusIconAnnotationAnchor ordinals, which need not match the info enum's, so
        // it gets its own array.
        int[] iArr2 = new int[BarcodeArStatusIconAnnotationAnchor.values().length];
        try {
            iArr2[BarcodeArStatusIconAnnotationAnchor.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr2[BarcodeArStatusIconAnnotationAnchor.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr2[BarcodeArStatusIconAnnotationAnchor.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr2[BarcodeArStatusIconAnnotationAnchor.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$statusicon$BarcodeArStatusIconAnnotationAnchor = iArr2;
        // The popover table is built the same way; for example, if RIGHT has ordinal 0 in that
        // enum, iArr3[0] becomes 4.
        int[] iArr3 = new int[BarcodeArPopoverAnnotationAnchor.values().length];
        try {
            iArr3[BarcodeArPopoverAnnotationAnchor.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr3[BarcodeArPopoverAnnotationAnchor.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr3[BarcodeArPopoverAnnotationAnchor.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr3[BarcodeArPopoverAnnotationAnchor.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$popover$BarcodeArPopoverAnnotationAnchor = iArr3;
    }
}
