/*
 * Passes the latest image from the reader to onFrame and closes it afterwards. It drops images
 * while disabled. An IllegalStateException is treated as no buffer available.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.media.ImageReader
import android.media.ImageReader.OnImageAvailableListener
import android.util.Log

internal class FrameImageListener(
    private val callback: CameraSessionCallback
) : OnImageAvailableListener {

    private var frameCounter = 0

    var enabled = true

    override fun onImageAvailable(reader: ImageReader)  {
        try {
            val image = reader.acquireLatestImage() ?: return
            if (!enabled) {
                image.close()
                return
            }
            image.use { callback.onFrame(it) }
            return
        } catch (e: IllegalStateException) {
            // no buffer available
        }

        if (frameCounter == 0) {
            Log.i("sdc-core", "No buffer available for next image.")
        }
        // The counter wraps from 0 to 29, so the message is logged on the 1st, 31st, 61st failure
        // and so on.
        frameCounter = (frameCounter + 1) % 30
    }
}
