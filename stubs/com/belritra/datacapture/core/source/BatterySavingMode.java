// Stand-in for the barcode SDK's public API: the camera's battery saving mode; the code names none of its values.
package com.belritra.datacapture.core.source;

public enum BatterySavingMode {
}
