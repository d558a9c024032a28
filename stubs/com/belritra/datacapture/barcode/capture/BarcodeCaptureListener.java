// Stand-in for the barcode SDK's public API: the listener of a barcode capture's events.
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface BarcodeCaptureListener {

    void onObservationStarted(BarcodeCapture barcodeCapture);

    void onObservationStopped(BarcodeCapture barcodeCapture);

    void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);
}
