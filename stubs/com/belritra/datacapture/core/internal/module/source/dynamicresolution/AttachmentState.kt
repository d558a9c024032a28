// Stand-in for the barcode SDK's dynamic resolution internals: whether the frame source is attached to a context.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.capture.DataCaptureContext

internal interface AttachmentState {
    val context: DataCaptureContext
}
