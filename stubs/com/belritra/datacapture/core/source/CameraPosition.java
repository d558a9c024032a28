// Stand-in for the barcode SDK's public API: which way a camera faces.
package com.belritra.datacapture.core.source;

public enum CameraPosition {
    WORLD_FACING
}
