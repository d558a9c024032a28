// Stand-in for the barcode SDK's internals: which pick state wins a tap between overlapping highlights.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

object HighlightPriorities {
    fun priorityOf(state: BarcodePickState): Float = when (state) {
        BarcodePickState.TO_PICK -> 4f
        BarcodePickState.PICKED -> 3f
        BarcodePickState.UNKNOWN -> 2f
        BarcodePickState.IGNORE -> 1f
    }
}
