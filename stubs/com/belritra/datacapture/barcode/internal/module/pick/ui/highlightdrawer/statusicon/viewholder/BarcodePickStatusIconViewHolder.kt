// Stand-in for the barcode SDK's internals: a status icon on screen.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder

interface BarcodePickStatusIconViewHolder {
    val expansionState: ExpansionState
}
