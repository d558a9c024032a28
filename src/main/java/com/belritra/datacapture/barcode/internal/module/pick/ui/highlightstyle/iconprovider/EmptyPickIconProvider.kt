/*
 * A stateless singleton that answers DefaultIcon for both the main and the alternate icon,
 * whatever the pick state.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.DefaultIcon
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState

internal object EmptyPickIconProvider : BarcodePickIconProvider {

    override fun getIcon(state: BarcodePickState): BarcodePickIcon = DefaultIcon

    override fun getAltIcon(state: BarcodePickState): BarcodePickIcon = DefaultIcon
}
