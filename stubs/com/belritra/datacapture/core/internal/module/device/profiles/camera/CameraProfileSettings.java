// Stand-in for the barcode SDK's camera device profiles: the settings a profile gives the camera, which is not here, so none are kept.
package com.belritra.datacapture.core.internal.module.device.profiles.camera;

public class CameraProfileSettings {

    public static CameraProfileSettings copy(CameraProfileSettings base, boolean flag1, float value1, boolean flag2,
            boolean flag3, int value2, int value3) {
        return new CameraProfileSettings();
    }
}
