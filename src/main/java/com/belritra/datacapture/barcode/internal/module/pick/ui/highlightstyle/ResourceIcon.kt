/*
 * Wraps a drawable resource ID as a pick icon. The drawable is loaded once and reused.
 * Serialization renders the icon to a bitmap through IconBitmapResolver and Base64-encodes it.
 * Equality and hash depend only on the resource ID.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import com.belritra.datacapture.core.internal.sdk.extensions.toBase64

/**
 * Icon implementation that wraps a drawable resource
 *
 * @property resourceId The Android resource ID for the drawable
 */
internal class ResourceIcon(@DrawableRes private val resourceId: Int) : BarcodePickIcon {

    /**
     * Holds the first drawable that loads; a null lookup result is not kept, so the next call
     * tries the lookup again.
     */
    private var cachedDrawable: Drawable? = null

    override fun createDrawable(context: Context): Drawable? {
        return cachedDrawable ?: context.getDrawable(resourceId).also { drawable ->
            cachedDrawable = drawable
        }
    }

    override fun toJson(): String? {
        // Uses the application context rather than one from the caller, and returns null when no
        // bitmap can be resolved.
        val bitmap = IconBitmapResolver.resolve(
            icon = this,
            context = AppAndroidEnvironment.applicationContext,
        )
        return bitmap?.toBase64()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ResourceIcon
        if (resourceId != other.resourceId) return false
        return true
    }

    override fun hashCode(): Int {
        // The resource ID is used as the hash itself, which matches equals comparing only IDs.
        return resourceId
    }
}
