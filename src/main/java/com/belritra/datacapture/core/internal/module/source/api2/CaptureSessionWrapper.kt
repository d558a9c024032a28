/*
 * Exposes a CaptureSessionImpl as a SessionHandle through its control interface.
 */
package com.belritra.datacapture.core.internal.module.source.api2

internal class CaptureSessionWrapper(captureSession: CaptureSessionImpl) : SessionHandle {
    val captureSession: CaptureSessionControl = captureSession
}
