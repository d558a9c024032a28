/*
 * Fills tables at class load that map fixed ordinal positions to switch case numbers. StatusMode
 * positions 0 and 1 become 1 and 2, and StatusViewMode positions 0, 1 and 2 become 1, 2 and 3.
 * Unwritten slots stay 0.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusMode;

// Switch lookup tables over status modes and status view modes.
public abstract class StatusViewSwitchMap {
    public static final int[] $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$status$StatusMode;

    static {
        int[] statusModeOrdinals = new int[StatusMode.values().length];
        try {
            statusModeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            // Reading OnDemand only touches the constant; if it is gone, NoSuchFieldError skips
            // the store to index 1.
            StatusMode statusMode = StatusMode.OnDemand;
            statusModeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        // StatusViewMode needs at least three values, because indices up to 2 are written with no
        // bounds check.
        int[] viewModeOrdinals = new int[StatusViewMode.values().length];
        try {
            viewModeOrdinals[0] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            StatusViewMode viewMode = StatusViewMode.ShowStatusView;
            viewModeOrdinals[1] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            StatusViewMode viewMode = StatusViewMode.ShowStatusView;
            viewModeOrdinals[2] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$belritra$datacapture$barcode$internal$module$count$ui$status$StatusMode = viewModeOrdinals;
    }
}
