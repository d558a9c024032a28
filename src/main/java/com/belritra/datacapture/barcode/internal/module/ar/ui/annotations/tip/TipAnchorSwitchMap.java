/*
 * Builds, once when the class loads, a table that turns an Anchor ordinal into a case number:
 * TOP_CENTER 1, BOTTOM_CENTER 2, CENTER_LEFT 3, CENTER_RIGHT 4, and 0 for any other anchor. A
 * switch can then index the public array with anchor.ordinal() and branch on the small result.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.tip;

import com.belritra.datacapture.core.common.geometry.Anchor;

// Switch lookup table over tip anchors.
public abstract class TipAnchorSwitchMap {
    public static final int[] $SwitchMap$com$belritra$datacapture$core$common$geometry$Anchor;

    static {
        int[] anchorOrdinals = new int[Anchor.values().length];
        // Each store has its own try block, so a constant missing at run time (NoSuchFieldError)
        // leaves only its slot at 0.
        try {
            anchorOrdinals[Anchor.TOP_CENTER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            anchorOrdinals[Anchor.BOTTOM_CENTER.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            anchorOrdinals[Anchor.CENTER_LEFT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            anchorOrdinals[Anchor.CENTER_RIGHT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$core$common$geometry$Anchor = anchorOrdinals;
    }
}
