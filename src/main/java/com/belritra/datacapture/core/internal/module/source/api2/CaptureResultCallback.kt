/*
 * Forwards camera2 capture events to a CaptureResultListener. The start of a capture passes its
 * sensor timestamp to onShutter, and a completed capture wraps the TotalCaptureResult in
 * CaptureResultData for onResult. Other capture events keep the default no-op behaviour.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.TotalCaptureResult

internal class CaptureResultCallback(
    private val callback: CaptureResultListener
) : CameraCaptureSession.CaptureCallback() {
    override fun onCaptureCompleted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        result: TotalCaptureResult
    ) {
        callback.onResult(CaptureResultData(result))
    }

    override fun onCaptureStarted(
        session: CameraCaptureSession,
        request: CaptureRequest,
        timestamp: Long,
        frameNumber: Long
    ) {
        callback.onShutter(timestamp)
    }
}
