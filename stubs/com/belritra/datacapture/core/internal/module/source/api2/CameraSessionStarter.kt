// Stand-in for the barcode SDK's Camera2 internals: what starts a capture session.
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraDevice
import android.os.Handler

internal interface CameraSessionStarter {
    fun startSession(
        handler: Handler,
        cameraDevice: CameraDevice,
        cameraInfo: CameraDeviceInfo,
        surfaceHolder: PreviewSurfaceHolder,
        frameSize: FrameSize,
        callback: CameraSessionCallback
    )
}
