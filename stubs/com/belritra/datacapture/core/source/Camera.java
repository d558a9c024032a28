// Stand-in for the barcode SDK's public API: the device camera as a frame source; it produces no frames.
package com.belritra.datacapture.core.source;

import com.belritra.datacapture.core.internal.module.source.NativeCamera;

public class Camera implements FrameSource {

    private final NativeCamera impl = new NativeCamera();

    private Camera() {
    }

    public static Camera getDefaultCamera(CameraSettings settings) {
        return new Camera();
    }

    public NativeCamera _impl() {
        return impl;
    }

    public void switchToDesiredState(FrameSourceState state, Runnable whenDone) {
        if (whenDone != null) {
            whenDone.run();
        }
    }
}
