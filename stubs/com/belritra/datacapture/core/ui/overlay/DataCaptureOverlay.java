// Stand-in for the barcode SDK's public API: an overlay drawn over the camera preview.
package com.belritra.datacapture.core.ui.overlay;

public interface DataCaptureOverlay {
}
