// Stand-in for the barcode SDK's internals: whether a status icon shows its text.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder

enum class ExpansionState {
    Collapsed,
    Expanded
}
