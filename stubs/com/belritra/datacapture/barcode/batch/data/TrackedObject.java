// Stand-in for the barcode SDK's public API: an object the native tracker follows (none is handed out here).
package com.belritra.datacapture.barcode.batch.data;

import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public class TrackedObject {

  private final int identifier;
  private final String data;
  private final Quadrilateral locationIgnoringLicense;

  public TrackedObject(int identifier, String data, Quadrilateral locationIgnoringLicense) {
    this.identifier = identifier;
    this.data = data;
    this.locationIgnoringLicense = locationIgnoringLicense;
  }

  public int getIdentifier() {
    return identifier;
  }

  public String getData() {
    return data;
  }

  public Quadrilateral getLocationIgnoringLicense() {
    return locationIgnoringLicense;
  }
}
