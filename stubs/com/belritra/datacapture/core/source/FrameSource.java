// Stand-in for the barcode SDK's public API: a source of frames, such as the camera.
package com.belritra.datacapture.core.source;

public interface FrameSource {
}
