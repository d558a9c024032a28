// Stand-in for the barcode SDK's core: an overlay of the data capture view.
package com.belritra.datacapture.core.ui.overlay;

public interface DataCaptureOverlay {
}
