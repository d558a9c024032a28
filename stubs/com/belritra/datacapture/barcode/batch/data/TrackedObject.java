// Stand-in for the barcode SDK's public API: an object the native tracker follows (none is handed out here).
package com.belritra.datacapture.barcode.batch.data;

import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public class TrackedObject {

  public int getIdentifier() {
    return 0;
  }

  public String getData() {
    return null;
  }

  public Quadrilateral getLocationIgnoringLicense() {
    return null;
  }
}
