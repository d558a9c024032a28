/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.barcode.capture;

import com.belritra.datacapture.core.data.FrameData;

/**
 * Receives a barcode capture's events.
 */
public interface BarcodeCaptureListener {

    void onObservationStarted(BarcodeCapture barcodeCapture);

    void onObservationStopped(BarcodeCapture barcodeCapture);

    /** A frame held a barcode not seen before. */
    void onBarcodeScanned(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);

    /** A frame was processed, whether or not it held a barcode. */
    void onSessionUpdated(BarcodeCapture barcodeCapture, BarcodeCaptureSession session, FrameData frameData);
}
