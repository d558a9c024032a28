package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.internal.sdk.ui.icon.getDrawable
import com.belritra.datacapture.core.ui.icon.BelritraIcon
import com.belritra.datacapture.core.ui.icon.BelritraIconSerializer

/**
 * Icon implementation that wraps a BelritraIcon
 *
 * @property belritraIcon The Belritra icon configuration
 */
internal class PickBelritraIcon(private val belritraIcon: BelritraIcon) : BarcodePickIcon {

    /**
     * No caching here; each call asks the BelritraIcon for a drawable.
     */
    override fun createDrawable(context: Context): Drawable {
        return belritraIcon.getDrawable(context)
    }

    /**
     * Serialized through BelritraIconSerializer, so the JSON describes the icon configuration, not
     * pixels.
     */
    override fun toJson(): String {
        return BelritraIconSerializer.toJson(belritraIcon)
    }

    /**
     * Two icons are equal when their BelritraIcons are equal, matching hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PickBelritraIcon
        if (belritraIcon != other.belritraIcon) return false
        return true
    }

    override fun hashCode(): Int {
        return belritraIcon.hashCode()
    }
}
