// Stand-in for the barcode SDK's public API: the camera's resolutions.
package com.belritra.datacapture.core.source;

public enum VideoResolution {
    FULL_HD
}
