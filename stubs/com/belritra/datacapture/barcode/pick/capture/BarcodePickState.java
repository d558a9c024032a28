// Stand-in for the barcode SDK's public API: the pick state of a tracked barcode.
package com.belritra.datacapture.barcode.pick.capture;

public enum BarcodePickState {
  IGNORE("ignore"),
  UNKNOWN("unknown"),
  TO_PICK("toPick"),
  PICKED("picked");

  private final String json;

  BarcodePickState(String json) {
    this.json = json;
  }

  public String toJsonString() {
    return json;
  }
}
