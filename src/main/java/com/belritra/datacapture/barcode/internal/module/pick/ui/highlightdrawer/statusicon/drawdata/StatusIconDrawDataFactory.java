/*
 * Builds status icon draw data for a tracked object from both its previous pick state and its new
 * one.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata;

import com.belritra.datacapture.barcode.batch.data.TrackedObject;
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState;

public interface StatusIconDrawDataFactory {

  StatusIconDrawData createDrawData(TrackedObject trackedObject,
      BarcodePickState oldState,
      BarcodePickState pickState);
}
