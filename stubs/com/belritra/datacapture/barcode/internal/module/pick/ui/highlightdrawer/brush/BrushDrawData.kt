// Stand-in for the barcode SDK's internals: what the brush drawer draws for one tracked object.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.graphics.drawable.Drawable
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightLayers
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightPaint
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

class BrushDrawData(
    drawer: HighlightLayers?,
    val shape: HighlightBrushShape,
    iconDrawable: HighlightBrushShape,
    val boundingBox: HighlightBrushShape,
    val pickState: BarcodePickState,
    val trackedObject: TrackedObject,
    icon: Drawable?
) {
    val tapShape: HighlightBrushShape? get() = shape
    val highlight: HighlightBrushShape = iconDrawable
    val state: BarcodePickState get() = pickState
    val highlightPaint: HighlightPaint? = drawer
    val statusIcon: Drawable? = icon
}
