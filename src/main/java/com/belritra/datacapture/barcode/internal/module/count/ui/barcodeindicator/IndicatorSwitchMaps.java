/*
 * Fills int tables at class load that turn enum ordinals into switch case numbers. A switch
 * indexes a table with ordinal() and branches on the stored value. Any slot not written stays 0,
 * the int default.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus;

// Switch lookup tables over indicator states, scan states, not-in-list statuses and list modes.
public abstract class IndicatorSwitchMaps {
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeIndicatorState;
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeScanState;

    static {
        int[] stateOrdinals = new int[BarcodeIndicatorState.values().length];
        try {
            // Index 5 is fixed, so BarcodeIndicatorState needs at least six values. A shorter enum
            // makes this store throw ArrayIndexOutOfBoundsException, which the catch does not
            // cover.
            stateOrdinals[5] = 1;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeIndicatorState = stateOrdinals;
        int[] scanStateOrdinals = new int[BarcodeScanState.values().length];
        try {
            // BarcodeScanState positions 0, 1 and 2 get 1, 2 and 3. The reads of SCANNED below
            // only touch the constant, so if it is missing, NoSuchFieldError skips its store.
            scanStateOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeScanState state = BarcodeScanState.SCANNED;
            scanStateOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            BarcodeScanState state = BarcodeScanState.SCANNED;
            scanStateOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] statusOrdinals = new int[NativeBarcodeCountNotInListStatus.values().length];
        try {
            // This table is keyed by ordinal(), so it stays correct if the status constants are
            // reordered: NONE 1, ACCEPTED 2, REJECTED 3.
            statusOrdinals[NativeBarcodeCountNotInListStatus.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusOrdinals[NativeBarcodeCountNotInListStatus.ACCEPTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            statusOrdinals[NativeBarcodeCountNotInListStatus.REJECTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$barcodeindicator$BarcodeScanState = statusOrdinals;
        int[] listModeOrdinals = new int[ListMode.values().length];
        try {
            // ListMode is numbered in reverse: index 2 gets 1, index 1 gets 2, and index 0 gets 3.
            listModeOrdinals[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ListMode mode = ListMode.NOT_USING_LIST;
            listModeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ListMode mode = ListMode.NOT_USING_LIST;
            listModeOrdinals[0] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
