// Stand-in for the barcode SDK's native layer (count mode): hands back nothing of its own.
package com.belritra.datacapture.barcode.count.internal.module.capture;

import com.belritra.datacapture.barcode.batch.internal.module.data.NativeTrackedBarcode;
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountStatus;

public final class NativeBarcodeCountStatusItem {

    private final NativeTrackedBarcode trackedBarcode;
    private final BarcodeCountStatus status;

    public NativeBarcodeCountStatusItem(NativeTrackedBarcode trackedBarcode, BarcodeCountStatus status) {
        this.trackedBarcode = trackedBarcode;
        this.status = status;
    }

    public NativeTrackedBarcode getTrackedBarcode() {
        return trackedBarcode;
    }

    public BarcodeCountStatus getStatus() {
        return status;
    }
}
