/*
 * Times each processed frame for the controller's monitor. The start callback stores the uptime,
 * and the finish callback adds the elapsed milliseconds and one frame to the shared stats under
 * their lock.
 */
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import android.os.SystemClock
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.capture.DataCaptureContextFrameListener
import com.belritra.datacapture.core.data.FrameData

internal class FrameTimingListener(
    private val controller: DynamicResolutionController,
) : DataCaptureContextFrameListener {

    override fun onFrameProcessingStarted(
        dataCaptureContext: DataCaptureContext,
        frameData: FrameData
    ) {
        controller.monitor.startMillis = SystemClock.uptimeMillis()
    }

    override fun onFrameProcessingFinished(
        dataCaptureContext: DataCaptureContext,
        frameData: FrameData
    ) {
        with(controller.monitor) {
            val endMillis = SystemClock.uptimeMillis()
            val startMillis = startMillis
            // A start time of -1 skips the frame and leaves the totals unchanged.
            if (startMillis == -1L) {
                return
            }
            val elapsedTime = endMillis - startMillis
            // The lock keeps the total and the frame count consistent with each other, e.g. start
            // 1000 and end 1033 add 33 and one frame.
            synchronized(stats.lock) {
                stats.totalMillis += elapsedTime
                stats.frameCount++
            }
        }
    }
}
