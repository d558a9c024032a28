/*
 * Supplies a main icon and an alternate pick icon for each pick state, looked up by that state.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider;

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon;
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState;

public interface BarcodePickIconProvider {

  BarcodePickIcon getIcon(BarcodePickState state);

  BarcodePickIcon getAltIcon(BarcodePickState state);

}
