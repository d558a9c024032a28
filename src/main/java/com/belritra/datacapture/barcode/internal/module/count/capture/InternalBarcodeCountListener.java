/*
 * Callbacks about a BarcodeCount: observation start and stop, frame updates and frame completion
 * with the session and frame data, and updates for one tracked barcode.
 */
package com.belritra.datacapture.barcode.internal.module.count.capture;

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode;
import com.belritra.datacapture.barcode.count.capture.BarcodeCount;
import com.belritra.datacapture.core.data.FrameData;

public interface InternalBarcodeCountListener {

    void onFrameCompleted(BarcodeCount barcodeCount, InternalBarcodeCountSession session, FrameData frameData);

    void onBarcodeUpdated(InternalBarcodeCountSession session, TrackedBarcode trackedBarcode);

    void onFrameUpdated(BarcodeCount barcodeCount, InternalBarcodeCountSession session, FrameData frameData);

    void onObservationStarted(BarcodeCount barcodeCount);

    void onObservationStopped(BarcodeCount barcodeCount);
}
