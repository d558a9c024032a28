// Stand-in for the barcode SDK's camera device profiles: a device model's camera traits, none of them on by default.
package com.belritra.datacapture.core.internal.module.device.profiles.camera.standard;

import com.belritra.datacapture.core.internal.module.device.profiles.camera.CameraProfileSettings;
import com.belritra.datacapture.core.internal.module.source.NativeFocusStrategy;

public abstract class CameraProfile {

    public final CameraProfileSettings baseSettings = new CameraProfileSettings();

    public abstract String getModelName();

    public boolean isAutoFocusSupported() {
        return false;
    }

    public boolean isZoomSupported() {
        return false;
    }

    public NativeFocusStrategy getFocusStrategy() {
        return null;
    }

    public CameraProfileSettings getCameraSettings() {
        return baseSettings;
    }
}
