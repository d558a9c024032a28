// Stand-in for the barcode SDK's internals: the one status icon behaviour, the same for every highlight style.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour

import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

class DefaultStatusIconBehaviour : StatusIconBehaviour, StatusIconBehaviourFactory {
    override fun createStyleBehaviour(highlightStyle: BarcodePickViewHighlightStyle): StatusIconBehaviour = this
}
