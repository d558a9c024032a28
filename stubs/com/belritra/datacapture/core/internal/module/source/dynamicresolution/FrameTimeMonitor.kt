// Stand-in for the barcode SDK's dynamic resolution internals: the frame processing times measured so far.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import java.util.concurrent.atomic.AtomicBoolean

internal class FrameTimeMonitor {
    @Volatile
    var startMillis = -1L

    val stats = FrameTimeStats()

    val isRunning = AtomicBoolean(false)

    fun resetMeasurements() {
        startMillis = -1L
        synchronized(stats.lock) {
            stats.totalMillis = 0L
            stats.frameCount = 0
        }
    }
}
