// Stand-in for the barcode SDK's internals: builds the drawer of filtered-out highlights; the engine filters nothing here, so it is one that draws nothing.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.filtered

import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.combined.CompositeHighlightDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories.DataCaptureViewHolderAdapter

object FilteredDrawerFactory {
    fun create(
        overlay: BarcodePickBasicOverlay,
        dataCaptureView: DataCaptureViewHolderAdapter,
        settings: FilteredSettings
    ): BarcodePickDrawer = CompositeHighlightDrawer(emptyList())
}
