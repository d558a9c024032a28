/*
 * Maps each BarcodeArPopoverAnnotationAnchor ordinal to a case number, TOP 1, BOTTOM 2, LEFT 3 and
 * RIGHT 4, filled once when the class is initialised.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.popover;

import com.belritra.datacapture.barcode.ar.ui.annotations.popover.BarcodeArPopoverAnnotationAnchor;

public abstract class PopoverAnchorSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$popover$BarcodeArPopoverAnnotationAnchor;

    static {
        // The array length follows the enum's values().length, so indexing by any constant's
        // ordinal stays in bounds, and unlisted constants read 0.
        int[] iArr = new int[BarcodeArPopoverAnnotationAnchor.values().length];
        try {
            iArr[BarcodeArPopoverAnnotationAnchor.TOP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArPopoverAnnotationAnchor.BOTTOM.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[BarcodeArPopoverAnnotationAnchor.LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // The caught NoSuchFieldError lets the other three entries stand if RIGHT is absent at
            // run time; RIGHT's slot would then read 0.
            iArr[BarcodeArPopoverAnnotationAnchor.RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$ar$ui$annotations$popover$BarcodeArPopoverAnnotationAnchor = iArr;
    }
}
