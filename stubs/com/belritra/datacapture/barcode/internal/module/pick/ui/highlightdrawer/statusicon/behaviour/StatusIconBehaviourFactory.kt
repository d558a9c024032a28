// Stand-in for the barcode SDK's internals: gives the status icon behaviour of a highlight style.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour

import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

interface StatusIconBehaviourFactory {
    fun createStyleBehaviour(highlightStyle: BarcodePickViewHighlightStyle): StatusIconBehaviour
}
