// Stand-in for the barcode SDK's public API: joins a frame source to the capture modes; it accepts no licence key (it can't check one) and delivers no frames.
package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.core.source.FrameSource;

public class DataCaptureContext {

    private FrameSource frameSource;

    private DataCaptureContext() {
    }

    public static DataCaptureContext forLicenseKey(String licenseKey) {
        return new DataCaptureContext();
    }

    public void setFrameSource(FrameSource frameSource) {
        this.frameSource = frameSource;
    }

    public FrameSource getFrameSource() {
        return frameSource;
    }

    public void addFrameListener(DataCaptureContextFrameListener listener) {
    }

    public void removeFrameListener(DataCaptureContextFrameListener listener) {
    }
}
