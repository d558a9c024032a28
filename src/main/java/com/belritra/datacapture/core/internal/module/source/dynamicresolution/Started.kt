package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.source.FrameSource

/**
 * Signals that the frame source has started capturing frames.
 *
 * @param frameSource The frame source which started capturing frames.
 */
internal data class Started(override val frameSource: FrameSource) : ResolutionState
