// Stand-in for the barcode SDK's internals: the brush drawer's view holder, one highlight view per tracked object.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder

import android.graphics.Paint
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.BrushDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.DrawSettings

internal class DefaultBrushViewHolder(
    container: FrameLayout,
    initialDrawData: BrushDrawData,
    drawSettings: DrawSettings,
    tapPaint: Paint,
    boundingBoxPaint: Paint
) : BrushViewHolder {

    val containerView: HighlightView =
        HighlightView(container.context, initialDrawData, drawSettings, tapPaint, boundingBoxPaint)

    fun bindDrawData(data: BrushDrawData) {
        containerView.drawData = data
        containerView.invalidate()
    }
}
