// Stand-in for the barcode SDK's batch API: the listener of the barcode batch mode.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface BarcodeBatchListener {
    void onObservationStarted(BarcodeBatch mode);
    void onObservationStopped(BarcodeBatch mode);
    void onSessionUpdated(BarcodeBatch mode, BarcodeBatchSession session, FrameData data);
}
