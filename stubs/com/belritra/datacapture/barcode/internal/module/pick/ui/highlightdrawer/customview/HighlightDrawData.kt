// Stand-in for the barcode SDK's internals: where the custom view drawer places a tracked object's view.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import android.view.View
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.HighlightBrushShape
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.common.geometry.Rect

class HighlightDrawData(
    val view: View,
    val trackedObject: TrackedObject,
    val pickState: BarcodePickState,
    val shape: HighlightBrushShape,
    val rect: Rect
)
