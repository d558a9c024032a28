package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.graphics.Bitmap
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.ui.icon.BelritraIcon

class IconsHolderImpl : BarcodePickHighlightStyleIconsHolder {

    /**
     * Normal icons per state. An unset state reads as EmptyIcon, but a null bitmap or a zero
     * resource ID stores DefaultIcon.
     */
    private val icons = mutableMapOf<BarcodePickState, BarcodePickIcon>()
    /**
     * Alternate icons, written as selectedIconsForState in the style JSON. Both the fallback and
     * an unset state read as EmptyIcon, so buildIconsArray skips them.
     */
    private val selectedIcons = mutableMapOf<BarcodePickState, BarcodePickIcon>()

    override fun setAltIconBitmap(bitmap: Bitmap?, state: BarcodePickState) {
        selectedIcons[state] = with(BarcodePickIcons.INSTANCE) {
            createIcon(bitmap, EmptyIcon)
        }
    }

    override fun setAltIconResId(resourceId: Int, state: BarcodePickState) {
        selectedIcons[state] = with(BarcodePickIcons.INSTANCE) {
            createIcon(resourceId, EmptyIcon)
        }
    }

    /**
     * The icon parameter is non-null, so the null fallback of createIcon never applies here.
     */
    override fun setAltBelritraIcon(icon: BelritraIcon, state: BarcodePickState) {
        selectedIcons[state] = with(BarcodePickIcons.INSTANCE) {
            createIcon(icon, EmptyIcon)
        }
    }

    override fun setIconBitmap(bitmap: Bitmap?, state: BarcodePickState) {
        icons[state] = with(BarcodePickIcons.INSTANCE) {
            // Example: setIconBitmap(null, s) stores DefaultIcon, so getIcon(s) returns
            // DefaultIcon instead of EmptyIcon, and buildIconsArray tries to resolve it.
            createIcon(bitmap, DefaultIcon)
        }
    }

    /**
     * Setting the same state again replaces the earlier icon.
     */
    override fun setIconResId(resourceId: Int, state: BarcodePickState) {
        icons[state] = with(BarcodePickIcons.INSTANCE) {
            createIcon(resourceId, DefaultIcon)
        }
    }

    override fun setBelritraIcon(icon: BelritraIcon, state: BarcodePickState) {
        icons[state] = with(BarcodePickIcons.INSTANCE) {
            createIcon(icon, DefaultIcon)
        }
    }

    /**
     * Reading never adds an entry, so a state that was never set stays different from one set to
     * DefaultIcon.
     */
    override fun getIcon(state: BarcodePickState): BarcodePickIcon {
        return icons[state] ?: EmptyIcon
    }

    override fun getAltIcon(state: BarcodePickState): BarcodePickIcon {
        return selectedIcons[state] ?: EmptyIcon
    }
}
