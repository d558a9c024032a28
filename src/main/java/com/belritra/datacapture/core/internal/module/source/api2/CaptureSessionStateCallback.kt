/*
 * Turns camera2 session state changes into calls on the session callback. A configured session is
 * bundled with the resources the configurator created into a CaptureSessionImpl inside a
 * CaptureSessionWrapper and passed to onSessionReady. A failed configuration reports
 * CameraFailure.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.view.Surface

internal class CaptureSessionStateCallback(
    private val sessionCallback: CameraSessionCallback,
    private val cameraDevice: CameraDevice,
    private val previewSurface: Surface,
    private val imageReader: ImageReader,
    private val imageListener: FrameImageListener,
    private val handler: Handler,
    private val previewRequest: CaptureRequest,
) : CameraCaptureSession.StateCallback() {

    override fun onConfigureFailed(session: CameraCaptureSession) {
        sessionCallback.onSessionFailed(CameraFailure)
    }

    override fun onConfigured(session: CameraCaptureSession) {
        sessionCallback.onSessionReady(
            CaptureSessionWrapper(
                CaptureSessionImpl(
                    cameraDevice,
                    session,
                    previewSurface,
                    imageReader,
                    imageListener,
                    handler,
                    previewRequest
                )
            )
        )
    }

    override fun onReady(session: CameraCaptureSession) {
        // Camera2 calls onReady when the session has no pending capture requests, so the shared
        // state is marked as no longer waiting.
        sessionCallback.state.awaitingReady = false
    }
}
