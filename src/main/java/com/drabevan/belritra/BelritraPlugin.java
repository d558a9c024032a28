package com.drabevan.belritra;

import android.util.Log;

import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;
import com.dorvovik.content.ContentObject;
import com.dorvovik.plugin.Re4ctorPlugin;

import java.util.Map;

/**
 * Routes host hooks to a single shared BelritraBarcodePicker.
 */
public class BelritraPlugin extends Re4ctorPlugin {

    Re4ctorApplication reactorApplication;
    ReactorController reactorController;

    BelritraBarcodePicker belritraBarcodePicker = null;

    private String belritraScannerLicenceKey = null;

    @Override
    public void initPlugin(Re4ctorApplication reactorApplication) {

        this.reactorApplication = reactorApplication;
        this.reactorController = reactorApplication.getController();

    }

    @Override
    public void handleHook(String hookName, Map<String, Object> hookData) {

        // A missing instance_id becomes 0, which passes both the start check (>= 0) and the stop
        // check (>= 0).
        int instanceId = (int) hookData.getOrDefault("instance_id", 0);

        if (hookName.equals("initBelritra")) {

            ContentObject contentObject = (ContentObject) hookData.get("content_object");

            boolean playSound = contentObject.getBooleanProperty("enable_scanning_sound", false);
            boolean vibrate = contentObject.getBooleanProperty("enable_scanning_vibration", false);

            belritraScannerLicenceKey = contentObject.getPropertyString("belritra_scanner_licence_key_android", null);

            // With a null or blank key no new picker is built. Any picker from an earlier
            // initBelritra call stays in place, and its view is still returned below.
            if ((belritraScannerLicenceKey != null) && !belritraScannerLicenceKey.trim().equals("")) {
                belritraBarcodePicker = new BelritraBarcodePicker(reactorApplication.getApplicationContext(),belritraScannerLicenceKey, playSound, vibrate );
            }
            if (belritraBarcodePicker != null) {
                hookData.put("belritra_barcode_picker",belritraBarcodePicker.getDataCaptureView());
            }

        } else if (hookName.equals("startBelritraScanning")) {
            Log.d("Counter","startBelritraScanning instanceId: " + instanceId);
            // Only non-negative instance ids resume scanning.
            if (belritraBarcodePicker != null && instanceId >= 0) {
                belritraBarcodePicker.resumeFrameSource();
            }
        } else if (hookName.equals("stopBelritraScanning")) {
            Log.d("Counter","stopBelritraScanning instanceId: " + instanceId);
            // Only non-negative instance ids pause scanning, matching the start check.
            if (belritraBarcodePicker != null && instanceId >= 0) {
                belritraBarcodePicker.pauseFrameSource();
            }
        } else if (hookName.equals("getBelritraBarcode")) {
            if (belritraBarcodePicker != null) {
                // Both values are null if nothing has been scanned yet.
                hookData.put("scanned_barcode_text", belritraBarcodePicker.getScannedBarcodeText());
                hookData.put("scanned_barcode_format", belritraBarcodePicker.getScannedBarcodeFormat());
            }
        }

    }

}
