// Stand-in for the barcode SDK's dynamic resolution internals: what times the frames and schedules the resolution check.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import java.util.Timer

internal class DynamicResolutionController {
    val monitor = FrameTimeMonitor()

    val frameListener = FrameTimingListener(this)

    val timer by lazy { Timer("dynamic-resolution", true) }

    var pendingCheck: ResolutionCheckTask? = null
}
