/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.source;

import com.belritra.datacapture.core.internal.module.source.NativeCamera;

/**
 * The device camera as a frame source. This stand-in produces no frames.
 */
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

    /**
     * The switch is immediate; whenDone, if given, runs once the camera is in the state.
     */
    public void switchToDesiredState(FrameSourceState state, Runnable whenDone) {
        if (whenDone != null) {
            whenDone.run();
        }
    }
}
