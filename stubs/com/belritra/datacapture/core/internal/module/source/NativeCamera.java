// Stand-in for the barcode SDK's native layer: the camera behind a Camera; there is no device, so it does nothing.
package com.belritra.datacapture.core.internal.module.source;

public class NativeCamera {

    public void triggerAutoFocus() {
    }
}
