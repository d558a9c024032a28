// Stand-in for the barcode SDK's native layer: its camera defaults; none of its debug switches is on.
package com.belritra.datacapture.core.internal.module.source;

public final class NativeCameraSettingsDefaults {

    private NativeCameraSettingsDefaults() {
    }

    public static boolean dynamicResolutionLogging() {
        return false;
    }
}
