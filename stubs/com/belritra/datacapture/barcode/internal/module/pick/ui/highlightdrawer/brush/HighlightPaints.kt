// Stand-in for the barcode SDK's internals: the paints of the brush drawer's debug shapes.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.graphics.Color
import android.graphics.Paint

object HighlightPaints {
    val tapPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.RED
    }
    val boundingBoxPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.BLUE
    }
}
