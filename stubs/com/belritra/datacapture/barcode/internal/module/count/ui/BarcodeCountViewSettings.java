// Stand-in for the barcode SDK's count view internals: the count view's settings, at their defaults.
package com.belritra.datacapture.barcode.internal.module.count.ui;

import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountNotInListActionSettings;

public class BarcodeCountViewSettings {

    private final BarcodeCountNotInListActionSettings notInListActionSettings = new BarcodeCountNotInListActionSettings();

    public boolean isAlwaysShowStatus() {
        return false;
    }

    public BarcodeCountNotInListActionSettings getNotInListActionSettings() {
        return notInListActionSettings;
    }
}
