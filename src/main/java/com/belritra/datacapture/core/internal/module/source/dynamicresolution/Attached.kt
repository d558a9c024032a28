package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.capture.DataCaptureContext

/**
 * Signals that the frame source has been attached to a data capture context.
 *
 * @param context The data capture context to which the frame source was attached.
 */
internal data class Attached(override val context: DataCaptureContext) : AttachmentState
