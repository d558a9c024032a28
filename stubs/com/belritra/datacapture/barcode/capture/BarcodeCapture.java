/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.source.CameraSettings;

/**
 * Reads barcodes from the frames of a context's frame source and tells its listeners. This
 * stand-in gets no frames, so it never calls them itself.
 */
public class BarcodeCapture {

    private final BarcodeCaptureFeedback feedback = new BarcodeCaptureFeedback();

    private BarcodeCapture() {
    }

    public static BarcodeCapture forDataCaptureContext(DataCaptureContext dataCaptureContext, BarcodeCaptureSettings settings) {
        return new BarcodeCapture();
    }

    public static CameraSettings createRecommendedCameraSettings() {
        return new CameraSettings();
    }

    public void addListener(BarcodeCaptureListener listener) {
    }

    public BarcodeCaptureFeedback getFeedback() {
        return feedback;
    }

    /**
     * A disabled capture reads no frames.
     */
    public void setEnabled(boolean enabled) {
    }
}
