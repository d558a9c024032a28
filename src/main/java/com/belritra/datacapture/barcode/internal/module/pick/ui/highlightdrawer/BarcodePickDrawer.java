/*
 * Declares the contract for drawing pick highlights over tracked barcodes: a highlight style, a
 * start and stop lifecycle with a drawing flag, a replaceable list of tracked objects, per-object
 * update and draw calls that take a pick state, and a count.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer;

import com.belritra.datacapture.barcode.batch.data.TrackedObject;
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState;
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle;

import java.util.List;

public interface BarcodePickDrawer {

  void setStyle(BarcodePickViewHighlightStyle style);

  boolean isDrawing();

  void start();

  void stop();

  /**
   * The list holds TrackedObject elements.
   */
  void setTrackedObjects(List<TrackedObject> trackedObjects);

  void clearHighlights();

  void updateObject(TrackedObject trackedObject, BarcodePickState pickState);

  void setCount(int count);

  void drawObject(TrackedObject trackedObject, BarcodePickState pickState);
}
