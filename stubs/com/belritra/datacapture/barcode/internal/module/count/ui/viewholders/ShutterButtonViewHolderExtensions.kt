// Stand-in for the barcode SDK's count view internals: the shutter state kept for the next refresh, which nothing here applies.
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

internal fun ShutterButtonViewHolder.applyPendingState(state: Boolean) {
}
