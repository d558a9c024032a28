// Stand-in for the barcode SDK's internals: what the brush drawer asks of its view holders.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder.BrushViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder.DefaultBrushViewHolder

internal val BrushViewHolder.containerView: FrameLayout
    get() = (this as DefaultBrushViewHolder).containerView

internal fun BrushViewHolder.bindDrawData(data: BrushDrawData) = (this as DefaultBrushViewHolder).bindDrawData(data)
