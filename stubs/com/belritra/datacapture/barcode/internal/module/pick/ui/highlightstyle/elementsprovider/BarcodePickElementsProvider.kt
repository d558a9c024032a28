// Stand-in for the barcode SDK's internals: gives the style elements of a tracked object's data in a pick state.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

interface BarcodePickElementsProvider {
    fun elementsFor(data: String?, pickState: BarcodePickState, previousPickState: BarcodePickState?): BarcodePickStyleElement?

    fun getElements(data: String?, pickState: BarcodePickState, previousPickState: BarcodePickState?): BarcodePickStyleElement? =
        elementsFor(data, pickState, previousPickState)

    fun getStatusIconElement(data: String?, pickState: BarcodePickState, previousPickState: BarcodePickState?): BarcodePickStyleElement? =
        elementsFor(data, pickState, previousPickState)
}
