// Stand-in for the barcode SDK's native layer: the tone curve asked of the camera.
package com.belritra.datacapture.core.internal.module.source;

public enum NativeTonemapCurve {
    NONE,
    LINEAR,
    GAMMA22,
    SRGB
}
