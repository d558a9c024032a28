/*
 * Layers a holder of caller-set icons over a fallback provider. For each state, the main and
 * alternate icons are looked up in the holder first. The fallback provider is asked only when the
 * holder reports EmptyIcon.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickHighlightStyleIconsHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.EmptyIcon
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

internal class OverridingPickIconProvider(
    private val overrides: BarcodePickHighlightStyleIconsHolder,
    private val defaultsProvider: BarcodePickIconProvider
) : BarcodePickIconProvider {

    override fun getIcon(state: BarcodePickState): BarcodePickIcon {
        val override = overrides.getIcon(state)

        // EmptyIcon marks an unset slot, and any other value, DefaultIcon included, is returned as
        // is. For example, if PICKED has no override, the fallback's picked icon is used.
        return if (override == EmptyIcon) {
            defaultsProvider.getIcon(state)
        } else {
            override
        }
    }

    override fun getAltIcon(state: BarcodePickState): BarcodePickIcon {
        val override = overrides.getAltIcon(state)

        return if (override == EmptyIcon) {
            defaultsProvider.getAltIcon(state)
        } else {
            override
        }
    }
}
