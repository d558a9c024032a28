/*
 * Returns an unbuilt preview-template builder that targets both the preview and reader surfaces,
 * so callers can add settings before building.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CaptureRequest
import android.view.Surface

internal fun createPreviewRequestBuilder(
    device: CameraDevice,
    previewSurface: Surface,
    readerSurface: Surface
): CaptureRequest.Builder =
    device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW).apply {
        addTarget(previewSurface)
        addTarget(readerSurface)
    }
