// Stand-in for the barcode SDK's public API: the camera frame a result was found in.
package com.belritra.datacapture.core.data;

public interface FrameData {
}
