// Stand-in for the barcode SDK's native layer (count mode): the listener of the mode's state, which the SDK subclasses.
package com.belritra.datacapture.barcode.count.internal.module.capture;

import com.belritra.datacapture.barcode.count.capture.BarcodeCountState;
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData;

public abstract class NativeBarcodeCountStateListener {
    public abstract void onObservationStarted(NativeBarcodeCount mode);
    public abstract void onObservationStopped(NativeBarcodeCount mode);
    public abstract void onStateChanged(BarcodeCountState oldState, BarcodeCountState newState, NativeFrameData frameData, NativeBarcodeCount mode);
}
