/*
 * Wraps a caller's Bitmap as a pick icon. Drawing reuses one BitmapDrawable made on the first
 * request, serialization Base64-encodes the bitmap, and equality and hash follow the wrapped
 * Bitmap.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.internal.sdk.extensions.toBase64

/**
 * Icon implementation that wraps a bitmap
 *
 * @property bitmap The bitmap to display
 */
internal class BitmapIcon(private val bitmap: Bitmap) : BarcodePickIcon {

    /**
     * Built by the first createDrawable call and returned by every later call, even when a
     * different Context is passed.
     */
    private var cachedDrawable: BitmapDrawable? = null

    override fun createDrawable(context: Context): Drawable {
        return cachedDrawable ?: BitmapDrawable(
            context.resources,
            bitmap
        ).also { cachedDrawable = it }
    }

    override fun toJson(): String {
        return bitmap.toBase64()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as BitmapIcon
        if (bitmap != other.bitmap) return false
        return true
    }

    override fun hashCode(): Int {
        return bitmap.hashCode()
    }
}
