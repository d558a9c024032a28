// Stand-in for the barcode SDK's internals: draws a pick icon into a bitmap, or gives null for an icon that draws nothing.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas

object IconBitmapResolver {
    fun resolve(icon: BarcodePickIcon, context: Context): Bitmap? {
        val drawable = icon.createDrawable(context) ?: return null
        val width = drawable.intrinsicWidth.takeIf { it > 0 } ?: return null
        val height = drawable.intrinsicHeight.takeIf { it > 0 } ?: return null
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { bitmap ->
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
        }
    }
}
