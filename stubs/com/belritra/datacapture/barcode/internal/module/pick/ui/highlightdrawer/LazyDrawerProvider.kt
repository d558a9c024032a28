// Stand-in for the barcode SDK's internals: builds the shared drawer, one that draws nothing.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.combined.CompositeHighlightDrawer

object LazyDrawerProvider : () -> BarcodePickDrawer {
    override fun invoke(): BarcodePickDrawer = CompositeHighlightDrawer(emptyList())
}
