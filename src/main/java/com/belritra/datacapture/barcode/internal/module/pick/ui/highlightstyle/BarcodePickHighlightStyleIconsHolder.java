/*
 * Extends the icon provider with setters that assign an icon per pick state in three forms, a
 * resource id, a bitmap or a BelritraIcon, for both the main and the alternate icon.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle;

import android.graphics.Bitmap;

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.BarcodePickIconProvider;
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState;
import com.belritra.datacapture.core.ui.icon.BelritraIcon;

public interface BarcodePickHighlightStyleIconsHolder extends BarcodePickIconProvider {

  /**
   * Zero is never a valid Android resource id.
   */
  int NO_ICON_ID = 0;

  void setIconResId(int iconResId, BarcodePickState state);

  void setIconBitmap(Bitmap icon, BarcodePickState state);

  void setBelritraIcon(BelritraIcon belritraIcon, BarcodePickState state);

  void setAltIconResId(int iconResId, BarcodePickState state);

  void setAltIconBitmap(Bitmap icon, BarcodePickState state);

  void setAltBelritraIcon(BelritraIcon belritraIcon, BarcodePickState state);
}
