/*
 * Builds the camera2 objects for a session: a built preview request that targets only the given
 * surface with flash off, and a YUV_420_888 ImageReader sized to the frame that holds at most two
 * images.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.graphics.ImageFormat
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.media.ImageReader
import android.view.Surface

internal class CameraRequestFactory {
    fun createPreviewRequest(device: CameraDevice, surface: Surface) =
        device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).run {
            addTarget(surface)
            set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF)
            build()
        }

    companion object {
        fun createImageReader(frameSize: FrameSize): ImageReader = ImageReader.newInstance(
            frameSize.width, frameSize.height, ImageFormat.YUV_420_888, 2
        )
    }
}
