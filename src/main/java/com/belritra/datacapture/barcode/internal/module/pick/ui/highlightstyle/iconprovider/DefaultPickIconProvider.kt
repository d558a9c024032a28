/*
 * Supplies the built-in icons for each pick state. Items still to pick get a plus resource and
 * picked items get a picked resource. Ignored or unknown states fall back to DefaultIcon, and
 * every state gets EmptyIcon as its alternate icon.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider

import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.DefaultIcon
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.EmptyIcon
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.ResourceIcon
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

internal class DefaultPickIconProvider : BarcodePickIconProvider {
    override fun getIcon(state: BarcodePickState): BarcodePickIcon {
        // The when is used as an expression over the enum, so adding a BarcodePickState value
        // breaks compilation until it gets a branch here.
        return when (state) {
            BarcodePickState.IGNORE, BarcodePickState.UNKNOWN -> DefaultIcon
            BarcodePickState.TO_PICK -> ResourceIcon(R.drawable.sc_ic_barcode_pick_plus)
            BarcodePickState.PICKED -> ResourceIcon(R.drawable.sc_ic_barcode_pick_picked)
        }
    }

    override fun getAltIcon(state: BarcodePickState): BarcodePickIcon = EmptyIcon
}
