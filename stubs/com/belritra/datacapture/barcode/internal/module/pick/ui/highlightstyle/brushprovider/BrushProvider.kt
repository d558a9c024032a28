// Stand-in for the barcode SDK's internals: gives the brush of each pick state.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.brushprovider

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickBrush
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

interface BrushProvider {
    fun brushFor(state: BarcodePickState): BarcodePickBrush
}
