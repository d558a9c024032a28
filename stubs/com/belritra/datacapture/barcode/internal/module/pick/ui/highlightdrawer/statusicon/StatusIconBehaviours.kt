// Stand-in for the barcode SDK's internals: how a status icon looks; the text shows while the icon is expanded.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon

import android.view.View
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.StatusIconBehaviour
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.BarcodePickStatusIconDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.BarcodePickStatusIconViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.ExpansionState
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

class StatusIconAppearance(
    val iconAppearance: Float,
    val textAppearance: Int,
    val showsIndicator: Boolean,
    val indicatorOffset: Int
)

fun StatusIconBehaviour.resolveAppearance(
    viewHolder: BarcodePickStatusIconViewHolder,
    drawData: BarcodePickStatusIconDrawData
): StatusIconAppearance = StatusIconAppearance(
    iconAppearance = 1f,
    textAppearance = if (viewHolder.expansionState == ExpansionState.Expanded) View.VISIBLE else View.GONE,
    showsIndicator = false,
    indicatorOffset = 0
)

fun StatusIconBehaviour.resolveBackgroundSize(
    viewHolder: BarcodePickStatusIconViewHolder,
    drawData: BarcodePickStatusIconDrawData
): Int = 28.pxFromDp()
