// Stand-in for the barcode SDK's public API: the camera's settings (none are kept: every property reads as null).
package com.belritra.datacapture.core.source;

public class CameraSettings {

    public void setPreferredResolution(VideoResolution preferredResolution) {
    }

    public Object getProperty(String name) {
        return null;
    }
}
