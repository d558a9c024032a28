// Stand-in for the barcode SDK's count mode (public API): the status a counted barcode can carry.
package com.belritra.datacapture.barcode.count.ui.view;

public enum BarcodeCountStatus {
    NONE,
    NOT_AVAILABLE
}
