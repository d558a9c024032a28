// Stand-in for the barcode SDK's public API: the barcode capture mode; it gets no frames, so it never calls its listeners itself.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.capture.DataCaptureContext;
import com.belritra.datacapture.core.source.CameraSettings;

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

    public void setEnabled(boolean enabled) {
    }
}
