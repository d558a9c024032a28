// Stand-in for the barcode SDK's Camera2 internals: who hears of a capture session and its frames.
package com.belritra.datacapture.core.internal.module.source.api2

import android.media.Image

internal interface CameraSessionCallback {
    val state: CameraSessionState

    fun onSessionReady(session: SessionHandle)

    fun onSessionFailed(failure: CameraFailure)

    fun onFrame(image: Image)
}
