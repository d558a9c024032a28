// Stand-in for the barcode SDK's Camera2 internals: a configured capture session; with no camera it drives nothing.
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.os.Handler
import android.view.Surface

internal class CaptureSessionImpl(
    cameraDevice: CameraDevice,
    session: CameraCaptureSession,
    previewSurface: Surface,
    imageReader: ImageReader,
    imageListener: FrameImageListener,
    handler: Handler,
    previewRequest: CaptureRequest
) : CaptureSessionControl
