/*
 * An overlay type that adds no members to DataCaptureOverlay.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.overlay;

import com.belritra.datacapture.core.ui.overlay.DataCaptureOverlay;

public interface ARDataCaptureOverlay extends DataCaptureOverlay {
}
