/*
 * Holds a single shared instance and has no other members.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle;

public final class BarcodePickIcons {

  public static final BarcodePickIcons INSTANCE = new BarcodePickIcons();
}
