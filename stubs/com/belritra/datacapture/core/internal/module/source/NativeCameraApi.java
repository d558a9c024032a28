// Stand-in for the barcode SDK's native layer: which Android camera API the camera uses.
package com.belritra.datacapture.core.internal.module.source;

public enum NativeCameraApi {
    CAMERA1,
    CAMERA2
}
