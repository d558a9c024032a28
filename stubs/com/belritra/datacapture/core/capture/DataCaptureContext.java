/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.core.source.FrameSource;

/**
 * Joins a frame source to the capture modes that read its frames.
 */
public class DataCaptureContext {

    private FrameSource frameSource;

    private DataCaptureContext() {
    }

    /**
     * The key is never validated or accepted.
     */
    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext();
    }

    public void setFrameSource(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    public FrameSource getFrameSource() {
        return frameSource;
    }

    /**
     * The frame source delivers no frames, so a listener is never called and need not be kept.
     */
    public void addFrameListener(DataCaptureContextFrameListener listener) {
    }

    public void removeFrameListener(DataCaptureContextFrameListener listener) {
    }
}
