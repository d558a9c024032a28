// Stand-in for the barcode SDK's public API: the pick capture mode, whose engine is not here (a tap reaches no listener).
package com.belritra.datacapture.barcode.pick.capture;

import com.belritra.datacapture.barcode.batch.data.TrackedObject;

public class BarcodePick {

  public void _onTrackedObjectTap(TrackedObject trackedObject) {
  }
}
