// Stand-in for the barcode SDK's native layer (tracking data): hands back nothing of its own.
package com.belritra.datacapture.barcode.tracking.internal.module.data;

import com.belritra.datacapture.barcode.data.Barcode;

public class NativeBarcode {

    public Barcode asBarcodeRecord() {
        return null;
    }
}
