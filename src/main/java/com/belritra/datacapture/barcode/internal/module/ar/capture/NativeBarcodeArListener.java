/*
 * Abstract callbacks for a barcode AR mode: subclasses learn when observation starts and stops,
 * and get each session update together with its frame data.
 */
package com.belritra.datacapture.barcode.internal.module.ar.capture;

import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData;

public abstract class NativeBarcodeArListener {
    public abstract void onObservationStarted(NativeBarcodeAr mode);
    public abstract void onObservationStopped(NativeBarcodeAr mode);
    public abstract void onSessionUpdated(NativeBarcodeAr mode, NativeBarcodeArSession session, NativeFrameData frameData);
}
