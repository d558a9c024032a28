package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.graphics.Bitmap
import androidx.annotation.DrawableRes
import com.belritra.datacapture.core.ui.icon.BelritraIcon

/*
 * Creates [BarcodePickIcon] instances from resource IDs, bitmaps or Belritra icons,
 * falling back to the given default for a zero resource ID or a null bitmap or icon.
 */

internal fun BarcodePickIcons.createIcon(
    @DrawableRes resourceId: Int,
    default: BarcodePickIcon
): BarcodePickIcon {
    // A zero resource ID means "no resource", so the caller's default is used instead.
    return if (resourceId == 0) {
        default
    } else {
        ResourceIcon(resourceId)
    }
}

/**
 * Null bitmaps fall back to the default instead of producing a BitmapIcon.
 */
internal fun BarcodePickIcons.createIcon(
    bitmap: Bitmap?,
    default: BarcodePickIcon
): BarcodePickIcon {
    return if (bitmap == null) {
        default
    } else {
        BitmapIcon(bitmap)
    }
}

/**
 * Null icons fall back to the default instead of producing a PickBelritraIcon.
 */
internal fun BarcodePickIcons.createIcon(
    icon: BelritraIcon?,
    default: BarcodePickIcon
): BarcodePickIcon {
    return if (icon == null) {
        default
    } else {
        PickBelritraIcon(icon)
    }
}
