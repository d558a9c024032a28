// Stand-in for the barcode SDK's internals: a layer of a dot highlight, an oval of the given size and colour.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class ShadowLayer(
    private val width: Float,
    private val height: Float,
    override val color: Int
) : Drawable(), ShadowLayerMetadata {

    override val radius: Float get() = maxOf(width, height) / 2
    override val dy: Float get() = 0f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@ShadowLayer.color }

    override fun draw(canvas: Canvas) {
        val cx = bounds.exactCenterX()
        val cy = bounds.exactCenterY()
        canvas.drawOval(cx - width / 2, cy - height / 2, cx + width / 2, cy + height / 2, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
