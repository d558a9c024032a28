package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.source.FrameSource

/**
 * Signals that the frame source has stopped capturing frames.
 *
 * @param frameSource The frame source which stopped capturing frames.
 */
internal data class Stopped(override val frameSource: FrameSource) : ResolutionState
