// Stand-in for the barcode SDK's native layer: how the camera focuses.
package com.belritra.datacapture.core.internal.module.source;

public enum NativeFocusStrategy {
    FORCE_CONTINUOUS
}
