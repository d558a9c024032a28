/*
 * Camera barcode picker that listens to its own scans, keeps the first code from the first
 * non-empty result, stops scanning and reports the code's data and symbology name. The report goes
 * through the reactor hook manager on the UI thread. The constructor sets up the overlay.
 * onMeasure sizes the view to the full display of the given context. The getters return the last
 * stored values, or null before any code is read.
 */
package com.drabevan.belritra;

import android.content.Context;

import com.dorvovik.ReactorController;
import com.belritra.barcodepicker.BarcodePicker;
import com.belritra.barcodepicker.OnScanListener;
import com.belritra.barcodepicker.ScanSession;
import com.belritra.barcodepicker.ScanSettings;
import com.belritra.recognition.Barcode;

import java.util.HashMap;
import java.util.List;

/**
 * Barcode picker that stops after the first recognized code and reports it through the
 * belritraDidScanBarcode hook.
 */
public class CustomBelritraBarcodePicker extends BarcodePicker implements OnScanListener {
    /**
     * Set in didScan on the scan callback and read later on the UI thread when the hook fires.
     */
    private String scannedBarcodeText = null;
    private String scannedBarcodeFormat = null;

    /**
     * Used only for display metrics in onMeasure, since the superclass is built on the root
     * activity instead.
     */
    Context currentContext = null;

    public CustomBelritraBarcodePicker(Context context, ScanSettings settings) {
        super(ReactorController.reactorController.getRootActivity(), settings);
        this.currentContext = context;
        // Registering itself routes every scan result to didScan below.
        this.setOnScanListener(this);

        this.getOverlayView().setTorchEnabled(true);
        this.getOverlayView().setBeepEnabled(false);
        this.getOverlayView().setVibrateEnabled(false);
        this.getOverlayView().setGuiStyle(0);
        this.getOverlayView().setCameraSwitchVisibility(0);
    }

    @Override
    public void didScan(ScanSession session) {
        List<Barcode> allRecognizedCodes = session.getAllRecognizedCodes();
        // Empty results are ignored, so scanning goes on until a code is found.
        if(allRecognizedCodes.size() > 0) {
            Barcode barcode = allRecognizedCodes.get(0);
            this.scannedBarcodeText = barcode.getData();
            this.scannedBarcodeFormat = barcode.getSymbologyName();
            // Stopping here means one code is reported per scan run; the fields keep it until the
            // next scan.
            session.stopScanning();
            // The hook is thrown on the UI thread with two keys, for example scanned_barcode_text
            // and scanned_barcode_format.
            ReactorController.reactorController.rootActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    HashMap<String,Object> stringObjectHashMap = new HashMap<String, Object>();
                    stringObjectHashMap.put("scanned_barcode_text",CustomBelritraBarcodePicker.this.scannedBarcodeText);
                    stringObjectHashMap.put("scanned_barcode_format",CustomBelritraBarcodePicker.this.scannedBarcodeFormat);
                    ReactorController.reactorController.getHookManager().throwHook("belritraDidScanBarcode",stringObjectHashMap);
                }
            });
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Overrides whatever super measured with the whole display size, so a 1080x1920 screen
        // always yields 1080x1920 whatever the specs allowed.
        setMeasuredDimension(currentContext.getResources().getDisplayMetrics().widthPixels, currentContext.getResources().getDisplayMetrics().heightPixels);
    }

    public String getScannedBarcodeText() {
        return scannedBarcodeText;
    }

    public String getScannedBarcodeFormat() {
        return scannedBarcodeFormat;
    }
}
