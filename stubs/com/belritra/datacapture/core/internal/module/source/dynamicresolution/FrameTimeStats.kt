// Stand-in for the barcode SDK's dynamic resolution internals: total processing time and frame count, changed under lock.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

internal class FrameTimeStats {
    val lock = Any()

    var totalMillis = 0L

    var frameCount = 0
}
