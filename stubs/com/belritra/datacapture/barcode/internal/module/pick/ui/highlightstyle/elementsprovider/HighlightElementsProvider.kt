// Stand-in for the barcode SDK's internals: gives the view that highlights a tracked object's data in a pick state.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

interface HighlightElementsProvider {
    fun getElement(data: String, pickState: BarcodePickState, previousPickState: BarcodePickState?): HighlightElement?
}
