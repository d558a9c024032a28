/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.source;

public class CameraSettings {

    public void setPreferredResolution(VideoResolution preferredResolution) {
    }

    /**
     * No property is ever set, so every one reads as null.
     */
    public Object getProperty(String name) {
        return null;
    }
}
