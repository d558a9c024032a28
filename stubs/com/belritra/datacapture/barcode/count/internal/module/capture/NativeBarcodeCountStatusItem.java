// Stand-in for the barcode SDK's native layer (count mode): a barcode's status; it hands back none.
package com.belritra.datacapture.barcode.count.internal.module.capture;

import com.belritra.datacapture.barcode.batch.internal.module.data.NativeTrackedBarcode;
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountStatus;

public final class NativeBarcodeCountStatusItem {

    public NativeTrackedBarcode getTrackedBarcode() {
        return null;
    }

    public BarcodeCountStatus getStatus() {
        return null;
    }
}
