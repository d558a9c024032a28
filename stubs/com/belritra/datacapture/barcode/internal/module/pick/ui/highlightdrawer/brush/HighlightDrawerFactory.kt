// Stand-in for the barcode SDK's internals: builds the pick view's highlight drawer; with no frames to map highlights onto, it is one that draws nothing.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.combined.CompositeHighlightDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.ElementsProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories.DataCaptureViewTapCallback
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

object HighlightDrawerFactory {
    fun create(
        overlay: BarcodePickBasicOverlay,
        tapCallback: (TrackedObject) -> Unit,
        highlightStyle: BarcodePickViewHighlightStyle,
        touchCallback: DataCaptureViewTapCallback,
        drawSettings: DrawSettings,
        elementsProvider: ElementsProvider
    ): BarcodePickDrawer = CompositeHighlightDrawer(emptyList())
}
