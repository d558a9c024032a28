package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightPaint
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.ShadowLayerMetadata
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.BrushDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.DrawSettings
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.HighlightBrushShape
import com.belritra.datacapture.core.internal.sdk.common.geometry.center
import com.belritra.datacapture.core.internal.sdk.common.geometry.height
import com.belritra.datacapture.core.internal.sdk.common.geometry.width
import kotlin.math.floor

/**
 * A single highlight drawn onto a FrameLayout. Reassigning drawData does not redraw the view by
 * itself.
 */
internal class HighlightView(
    context: Context,
    // The drawData field is updated whenever new data is available.
    var drawData: BrushDrawData,
    private val drawSettings: DrawSettings,
    private val tapPaint: Paint,
    private val boundingBoxPaint: Paint
) : FrameLayout(context) {

    init {
        // this indicates to the system that this ViewGroup needs onDraw to be called
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        // The tap area and the bounding box are drawn only when enabled in the settings
        if (drawSettings.showHighlights) {
            // draw the tap area
            drawData.tapShape?.let { tapShape: HighlightBrushShape ->
                canvas.drawPath(
                    tapShape.path,
                    tapPaint
                )
            }
            // draw the bounding box
            canvas.drawPath(drawData.boundingBox.path, boundingBoxPaint)
        }
        // Without a highlight paint, the highlight fill and stroke are both skipped, but the
        // status icon is still drawn.
        drawData.highlightPaint?.let { paint: HighlightPaint ->
            if (paint.shadowLayers.isEmpty()) {
                canvas.drawPath(drawData.highlight.path, paint.fillPaint)
            } else {
                // Draw the fill once for each shadow layer
                for (layer: ShadowLayerMetadata in paint.shadowLayers) {
                    // apply changes the shared fill paint itself rather than a copy. Clearing the
                    // shadow after each pass stops it from leaking into later draws that use the
                    // same paint.
                    val shadowPaint = paint.fillPaint.apply {
                        setShadowLayer(layer.radius, 0f, layer.dy, layer.color)
                    }
                    canvas.drawPath(drawData.highlight.path, shadowPaint)
                    shadowPaint.clearShadowLayer()
                }
            }
            // The stroke is drawn once, after all fill passes, so it stays on top of the shadows.
            canvas.drawPath(drawData.highlight.path, paint.strokePaint)
        }

        drawData.statusIcon?.let { iconDrawable: Drawable ->
            val highlightQuadrilateral = drawData.highlight.quadrilateral
            // The icon is centred on the bounding box, while its size comes from the highlight
            // quadrilateral.
            val position = drawData.boundingBox.quadrilateral.center

            // the maximum size the icon can have
            val maximumSize = drawSettings.maxSize
            // the minimum size the icon can have
            val minimumSize = drawSettings.minSize

            // Compute size of the mask.
            // If the shortest side is at least maximumSize + 2 * padding,
            // then draw the icon with maximumSize.
            // Else, draw it downscaled by the ratio between
            // maximumSize and (maximumSize + 2 * padding),
            // clamped between minimum size and maximum size.
            val shortestSide =
                minOf(highlightQuadrilateral.width, highlightQuadrilateral.height)
            // For example, with maxSize 40, padding 10 and a shortest side of 30: floor(40 / 60 *
            // 30) = 20, which is then clamped into [minSize, 40].
            val maskSize: Float =
                when (shortestSide >= maximumSize + 2 * drawSettings.padding) {
                    true -> maximumSize
                    false ->
                        floor((maximumSize / (maximumSize + 2 * drawSettings.padding)) * shortestSide)
                            .coerceAtLeast(minimumSize)
                            .coerceAtMost(maximumSize)
                }

            // Then actually draw the mask as a square placed in the center of the bounding box
            iconDrawable.setBounds(
                /* left = */ (position.x - maskSize / 2).toInt(),
                /* top = */ (position.y - maskSize / 2).toInt(),
                /* right = */ (position.x + maskSize / 2).toInt(),
                /* bottom = */ (position.y + maskSize / 2).toInt()
            )
            iconDrawable.draw(canvas)
        }
    }
}
