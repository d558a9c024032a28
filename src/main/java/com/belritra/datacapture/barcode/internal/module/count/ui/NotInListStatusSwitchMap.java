/*
 * Fills int tables at class load that turn enum ordinals into switch case numbers. In the public
 * table ACCEPTED maps to 1, REJECTED to 2, and any other status stays 0. Local tables for ListMode
 * and BarcodeScanState number their first three positions 1, 2 and 3.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui;

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountNotInListStatus;
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.BarcodeScanState;
import com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator.ListMode;

// Switch lookup tables over not-in-list statuses, list modes and scan states.
public abstract class NotInListStatusSwitchMap {
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountNotInListStatus;

    static {
        int[] statusOrdinals = new int[NativeBarcodeCountNotInListStatus.values().length];
        try {
            statusOrdinals[NativeBarcodeCountNotInListStatus.ACCEPTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            statusOrdinals[NativeBarcodeCountNotInListStatus.REJECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$count$internal$module$capture$NativeBarcodeCountNotInListStatus = statusOrdinals;
        int[] listModeOrdinals = new int[ListMode.values().length];
        try {
            // Slots are filled by fixed index rather than by ordinal(), so ListMode needs at least
            // three values. On a shorter enum the store throws ArrayIndexOutOfBoundsException,
            // which the catch does not handle.
            listModeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading NOT_USING_LIST only touches the constant; if it is missing, NoSuchFieldError
            // skips the store below.
            ListMode mode = ListMode.NOT_USING_LIST;
            listModeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ListMode mode = ListMode.NOT_USING_LIST;
            listModeOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        int[] scanStateOrdinals = new int[BarcodeScanState.values().length];
        try {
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
    }
}
