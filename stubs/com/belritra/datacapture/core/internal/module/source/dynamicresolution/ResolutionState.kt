// Stand-in for the barcode SDK's dynamic resolution internals: whether the frame source is capturing.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.source.FrameSource

internal interface ResolutionState {
    val frameSource: FrameSource
}
