/*
 * Maps four Anchor constants to case numbers: BOTTOM_CENTER 1, TOP_CENTER 2, CENTER_RIGHT 3 and
 * CENTER_LEFT 4.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.statusicon;

import com.belritra.datacapture.core.common.geometry.Anchor;

public abstract class CoreAnchorSwitchMap {

    public static final int[] $SwitchMap$com$belritra$datacapture$core$common$geometry$Anchor;

    static {
        // Anchor may have more values than these four; every other ordinal keeps 0, as does any
        // listed constant the runtime enum lacks.
        int[] iArr = new int[Anchor.values().length];
        try {
            iArr[Anchor.BOTTOM_CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[Anchor.TOP_CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[Anchor.CENTER_RIGHT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            iArr[Anchor.CENTER_LEFT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$core$common$geometry$Anchor = iArr;
    }
}
