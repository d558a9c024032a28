// Stand-in for the barcode SDK's internals: gives a brush highlight's icon and brush for a pick state.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.brushprovider.BrushProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.BarcodePickIconProvider
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

class ElementsProvider(
    private val iconProvider: BarcodePickIconProvider,
    private val brushProvider: BrushProvider
) {
    fun elementsFor(data: String?, pickState: BarcodePickState, previousPickState: BarcodePickState?): BrushElements =
        BrushElements(iconProvider.getIcon(pickState), brushProvider.brushFor(pickState))
}
