package com.privanix.zxingbarcodelib;

import android.app.Activity;
import android.content.Intent;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

/**
 * Camera barcode scanning with ZXing. The startBarcodeScanner hook opens
 * AugaZXingBarcodeScannerActivity, which takes a picture and throws barcodeScannerResult with the
 * decoded text and format.
 */
public class AugaZXingBarcodeScannerPlugin extends Re4ctorPlugin {

    private ReactorController reactorController;

    @Override
    public void initPlugin(Re4ctorApplication app) {
        reactorController = app.getController();
    }

    @Override
    public void handleHook(String hook, Map<String, Object> hookArgs) {
        if ("startBarcodeScanner".equals(hook)) {
            Activity activity = reactorController.getRootActivity();
            activity.startActivity(new Intent(activity, AugaZXingBarcodeScannerActivity.class));
        }
    }
}
