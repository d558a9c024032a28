/*
 * Sets up barcode scanning on the device's default camera and reports each result to the host. The
 * constructor builds the capture context from a licence key, enables a fixed set of symbologies,
 * attaches the camera as frame source and builds the preview view with a torch switch and a square
 * viewfinder. When a code is recognised, onBarcodeScanned disables capture, stores the text and
 * readable format, and fires the belritraDidScanBarcode hook on the UI thread. The next scan
 * happens only after resumeFrameSource; pauseFrameSource turns both recognition and the camera
 * off.
 */
package com.drabevan.belritra;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorvovik.ReactorController;
import com.belritra.datacapture.barcode.capture.BarcodeCapture;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureListener;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSession;
import com.belritra.datacapture.barcode.capture.BarcodeCaptureSettings;
import com.belritra.datacapture.barcode.data.Barcode;
import com.belritra.datacapture.barcode.data.Symbology;
import com.belritra.datacapture.barcode.data.SymbologyDescription;
import com.belritra.datacapture.barcode.ui.overlay.BarcodeCaptureOverlay;
import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.common.feedback.Feedback;
import com.belritra.datacapture.core.common.feedback.Sound;
import com.belritra.datacapture.core.common.feedback.Vibration;
import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.source.Camera;
import com.belritra.datacapture.core.source.CameraSettings;
import com.belritra.datacapture.core.source.FrameSourceState;
import com.belritra.datacapture.core.source.VideoResolution;
import com.belritra.datacapture.core.ui.DataCaptureView;
import com.belritra.datacapture.core.ui.control.TorchSwitchControl;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinder;
import com.belritra.datacapture.core.ui.viewfinder.RectangularViewfinderStyle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Wraps one Belritra capture session bound to the default camera. After each hit it stops
 * recognising until resumeFrameSource is called. It keeps the last result in fields for polling.
 */
public class BelritraBarcodePicker implements BarcodeCaptureListener {

    private static final String TAG = "CSBarcodePicker";

    private Context currentContext;

    private DataCaptureContext dataCaptureContext;
    private BarcodeCapture barcodeCapture;
    private DataCaptureView dataCaptureView;
    private Camera camera;

    /**
     * Both result fields stay null until the first scan and are overwritten by each later one;
     * they are written on the capture callback thread and read by the getters and the hook.
     */
    private String scannedBarcodeText = null;
    private String scannedBarcodeFormat = null;

    public BelritraBarcodePicker(Context context, String scannerLicenceKey, boolean playSound, boolean vibrate) {

        currentContext = context;

        // The key is passed on unchecked here; the plugin builds a picker only when the key is
        // non-blank.
        dataCaptureContext = DataCaptureContext.forLicenseKey(scannerLicenceKey);

        BarcodeCaptureSettings captureSettings = getBelritraSDKScanSettings();

        barcodeCapture = BarcodeCapture.forDataCaptureContext(dataCaptureContext, captureSettings);

        // Registering this object is what routes every recognition from this capture to
        // onBarcodeScanned below.
        barcodeCapture.addListener(BelritraBarcodePicker.this);

        CameraSettings cameraSettings = BarcodeCapture.createRecommendedCameraSettings();
        cameraSettings.setPreferredResolution(VideoResolution.FULL_HD);

        camera = Camera.getDefaultCamera(cameraSettings);

        // The capture and listener already exist at this point, but a missing camera still aborts
        // construction, so no picker without a camera is returned.
        if (camera == null) {
            Log.e(TAG, "BelritraBarcodePicker depends on a camera, which failed to initialize.");
            throw new IllegalStateException(
                    "BelritraBarcodePicker depends on a camera, which failed to initialize.");
        }
        dataCaptureContext.setFrameSource(camera);
        // The view is created from the same context that now holds the camera as its frame source.
        dataCaptureView = DataCaptureView.newInstance(context, dataCaptureContext);
        TorchSwitchControl torchSwitch = new TorchSwitchControl(context);

        dataCaptureView.addControl(torchSwitch);

        RectangularViewfinder rectangularViewfinder = new RectangularViewfinder(RectangularViewfinderStyle.SQUARE);
        // Creating the overlay links the capture to this view; the overlay itself is not kept,
        // only its viewfinder is set.
        BarcodeCaptureOverlay.newInstance(barcodeCapture, dataCaptureView).setViewfinder(rectangularViewfinder);

        Feedback scanningFeedback = getScanningFeedback(playSound, vibrate);
        barcodeCapture.getFeedback().setSuccess(scanningFeedback);

    }

    /**
     * Maps the two flags onto a success feedback, passing null for each part that is off; with
     * both flags false, for example, it builds Feedback(null, null).
     */
    private Feedback getScanningFeedback(boolean playSound, boolean vibrate) {
        if (playSound && vibrate) {
            return new Feedback(Vibration.defaultVibration(), Sound.defaultSound());
        } else if (playSound) {
            return new Feedback(null,Sound.defaultSound());
        } else if (vibrate) {
            return new Feedback(Vibration.defaultVibration(),null);
        } else {
            return new Feedback(null,null);
        }
    }

    /**
     * Builds settings that enable exactly the eleven symbologies added to the set below.
     */
    private BarcodeCaptureSettings getBelritraSDKScanSettings() {
        BarcodeCaptureSettings captureSettings = new BarcodeCaptureSettings();

        Set<Symbology> s = new HashSet<>();
        s.add(Symbology.CODE128);
        s.add(Symbology.CODE39);
        s.add(Symbology.CODE93);
        s.add(Symbology.EAN13_UPCA);
        s.add(Symbology.UPCE);
        s.add(Symbology.EAN8);
        s.add(Symbology.INTERLEAVED_TWO_OF_FIVE);
        s.add(Symbology.GS1_DATABAR);
        s.add(Symbology.GS1_DATABAR_EXPANDED);
        s.add(Symbology.QR);
        s.add(Symbology.DATA_MATRIX);

        captureSettings.enableSymbologies(s);

        // The extension is switched on by name for the EAN13_UPCA settings only, after that
        // symbology has been enabled above.
        captureSettings.getSymbologySettings(Symbology.EAN13_UPCA).setExtensionEnabled("remove_leading_upca_zero", true);

        return captureSettings;
    }

    /**
     * Capture is disabled before the camera is switched off, and neither step is undone until
     * resumeFrameSource.
     */
    public void pauseFrameSource() {
        barcodeCapture.setEnabled(false);
        camera.switchToDesiredState(FrameSourceState.OFF, null);
    }

    /**
     * Re-enables recognition, which onBarcodeScanned turns off after each hit, and switches the
     * camera on; the plugin calls this for startBelritraScanning.
     */
    public void resumeFrameSource() {
        barcodeCapture.setEnabled(true);
        camera.switchToDesiredState(FrameSourceState.ON, null);
    }

    public String getScannedBarcodeText() {
        return scannedBarcodeText;
    }

    public String getScannedBarcodeFormat() {
        return scannedBarcodeFormat;
    }

    /**
     * Returns the preview view that the plugin puts into the initBelritra hook data.
     */
    public View getDataCaptureView() {
        return dataCaptureView;
    }

    @Override
    public void onObservationStarted(BarcodeCapture barcodeCapture) {
    }

    @Override
    public void onObservationStopped(BarcodeCapture barcodeCapture) {
    }

    @Override
    public void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession barcodeCaptureSession, FrameData frameData) {

        // Callbacks without a newly recognised code are ignored, leaving the stored result as it
        // was.
        if (barcodeCaptureSession.getNewlyRecognizedBarcode() == null) {
            return;
        }

        Barcode barcode = barcodeCaptureSession.getNewlyRecognizedBarcode();

        // Stop scanning after the first hit until resumed
        barcodeCapture.setEnabled(false);

        scannedBarcodeText = barcode.getData();
        // The format is stored as the symbology's readable name rather than as the enum value.
        scannedBarcodeFormat = SymbologyDescription.create(barcode.getSymbology()).getReadableName();

        // The lambda reads the fields when it runs on the UI thread, not when it is posted, so the
        // hook carries whatever result is stored at that moment.
        ReactorController.reactorController.rootActivity.runOnUiThread(() -> {
            Map<String,Object> hookData = new HashMap<>();
            hookData.put("scanned_barcode_text",scannedBarcodeText);
            hookData.put("scanned_barcode_format",scannedBarcodeFormat);
            ReactorController.reactorController.getHookManager().throwHook("belritraDidScanBarcode", hookData);
        });

    }

    /**
     * Per-frame session updates are not used; results arrive only through onBarcodeScanned.
     */
    @Override
    public void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession barcodeCaptureSession, FrameData frameData) {
    }
}
