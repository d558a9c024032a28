/*
 * Turns a pick brush into HighlightLayers. The brush's fill color and stroke color become two
 * antialiased Paints, one that fills and one that strokes, and the caller's shadow drawables pass
 * through unchanged.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightLayers
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal fun BarcodePickBrush.toHighlightDrawer(shadows: List<Drawable>): HighlightLayers? {
    // A brush with no underlying Brush gives null, so callers must handle a missing highlight;
    // SetBrush always returns its brush.
    val brush = this.asBrush() ?: return null

    // Configure fill paint
    val fillPaint = Paint().apply {
        isAntiAlias = true
        color = brush.fillColor
        style = Paint.Style.FILL
    }

    // Configure stroke paint
    val strokePaint = Paint().apply {
        isAntiAlias = true
        color = brush.strokeColor
        style = Paint.Style.STROKE
        // The stroke width passes through pxFromDp before it reaches the Paint.
        strokeWidth = brush.strokeWidth.pxFromDp()
    }

    return HighlightLayers(fillPaint, strokePaint, shadows)
}
