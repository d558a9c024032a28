/*
 * Abstract callbacks for a barcode tracking mode: subclasses learn when observation starts and
 * stops, and get each session update together with its frame data.
 */
package com.belritra.datacapture.barcode.batch.internal.module.capture;

import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData;

public abstract class NativeBarcodeTrackingListener {
    public abstract void onObservationStarted(NativeBarcodeTracking mode);
    public abstract void onObservationStopped(NativeBarcodeTracking mode);
    public abstract void onSessionUpdated(NativeBarcodeTracking mode, NativeBarcodeTrackingSession session, NativeFrameData frameData);
}
