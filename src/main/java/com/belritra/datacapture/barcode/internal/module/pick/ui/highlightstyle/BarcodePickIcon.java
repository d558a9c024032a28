package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONException;

/**
 * An icon that can be rendered as a Drawable or serialized to JSON.
 */
public interface BarcodePickIcon {

  /**
   * Method is responsible for creating a Drawable instance representing the pick icon.
   *
   * @param context an Android context providing access to application resources.
   * @return a Drawable instance representing an icon.
   */
  Drawable createDrawable(Context context);

  /**
   * Method is responsible for serializing a BarcodePickIcon object to JSON.
   *
   * @return a JSON string representing the pick icon.
   */
  String toJson() throws JSONException;
}
