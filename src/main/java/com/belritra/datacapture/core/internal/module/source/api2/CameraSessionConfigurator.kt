/*
 * Starts a camera2 capture session for preview and frame delivery. It picks a preview resolution,
 * sizes the holder's texture to it, and creates an ImageReader whose images go to a
 * FrameImageListener on the given handler. It then builds two requests and passes the resources to
 * a CaptureSessionStateCallback, which reports the outcome to the session callback. Session
 * creation uses SessionConfiguration from API 28 and the surface-list form below that.
 * CameraAccessException, IllegalArgumentException and IllegalStateException are reported as
 * CameraFailure; any other exception propagates.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.params.OutputConfiguration
import android.hardware.camera2.params.SessionConfiguration
import android.os.Handler
import android.util.Rational
import android.util.Size
import android.view.Surface
import kotlin.math.min

internal class CameraSessionConfigurator : CameraSessionStarter {

    override fun startSession(
        handler: Handler,
        cameraDevice: CameraDevice,
        cameraInfo: CameraDeviceInfo,
        surfaceHolder: PreviewSurfaceHolder,
        frameSize: FrameSize,
        callback: CameraSessionCallback
    ) {
        try {
            // Requires cameraInfo to be a Camera2CameraInfo and the holder to be a
            // SurfaceTextureHolder.
            val previewSurface = selectPreviewSurface(
                surfaceHolder,
                (cameraInfo as Camera2CameraInfo).previewResolutions(),
                frameSize
            )
            val imageReader = CameraRequestFactory.createImageReader(frameSize)
            val imageListener = FrameImageListener(callback).also {
                // Images are delivered on the handler's thread, which is the same thread the
                // session callbacks use.
                imageReader.setOnImageAvailableListener(it, handler)
            }
            // This builder targets both surfaces; it is used only as session parameters on API 28
            // and above.
            val previewRequestBuilder = createPreviewRequestBuilder(cameraDevice, previewSurface, imageReader.surface)
            // This request targets only the preview surface and is handed to the state callback
            // for the session implementation.
            val previewRequest = requestFactory.createPreviewRequest(cameraDevice, previewSurface)
            val stateCallback = CaptureSessionStateCallback(
                callback,
                cameraDevice,
                previewSurface,
                imageReader,
                imageListener,
                handler,
                previewRequest,
            )

            if (android.os.Build.VERSION.SDK_INT >= 28) {
                val sessionConfig = SessionConfiguration(
                    SessionConfiguration.SESSION_REGULAR,
                    listOf(OutputConfiguration(previewSurface), OutputConfiguration(imageReader.surface)),
                    HandlerExecutor(handler),
                    stateCallback
                ).apply {
                    // Session parameters let the device configure the session with the initial
                    // request values rather than reconfiguring later.
                    sessionParameters = previewRequestBuilder.build()
                }
                cameraDevice.createCaptureSession(sessionConfig)
            } else {
                val surfaces = listOf(previewSurface, imageReader.surface)
                cameraDevice.createCaptureSession(surfaces, stateCallback, handler)
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
            callback.onSessionFailed(CameraFailure)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            callback.onSessionFailed(CameraFailure)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            callback.onSessionFailed(CameraFailure)
        }
    }

    companion object {
        private val requestFactory = CameraRequestFactory()

        /**
         * The first pass scans resolutions in PreviewSizeComparator order. For a 1280x720 target,
         * 1280x720 matches exactly, and a 1920x1080 entry also matches (both are 16:9) if its
         * shorter side of 1080 is at least minSize. When minSize is 0, only the exact size
         * matches.
         */
        private fun selectPreviewSurface(
            surfaceHolder: PreviewSurfaceHolder,
            previewResolutions: List<Size>,
            targetFrameSize: FrameSize
        ): Surface {
            val targetAspectRatio = Rational(targetFrameSize.width, targetFrameSize.height)
            val minSize = targetFrameSize.minSize
            val sortedResolutions = previewResolutions
                .sortedWith(PreviewSizeComparator())
            val size = sortedResolutions.find {
                // Either the exact target size, or one with the target aspect ratio that is large enough
                Size(targetFrameSize.width, targetFrameSize.height) == it ||
                    (
                        Rational(it.width, it.height) == targetAspectRatio &&
                            minSize != 0 && min(it.width, it.height) >= minSize
                        )
            }

            // The fallback orders resolutions by closeness to the target ratio, with ties kept in
            // the earlier order because the sort is stable. It takes the first whose shorter side
            // reaches minSize, and first throws NoSuchElementException if none does.
            val selectedSize = size
                ?: sortedResolutions
                    // Fall back to the resolutions closest to the target aspect ratio
                    .sortedWith(AspectRatioComparator(targetAspectRatio.toFloat()))
                    .first { min(it.width, it.height) >= minSize }

            (surfaceHolder as SurfaceTextureHolder).run {
                // Sets the texture's buffer size to the chosen resolution so the returned surface
                // produces frames of that size.
                surfaceTexture.setDefaultBufferSize(selectedSize.width, selectedSize.height)
                return surface
            }
        }
    }
}
