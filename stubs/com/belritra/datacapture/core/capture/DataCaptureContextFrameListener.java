// Stand-in for the barcode SDK's public API: who hears of each frame a context processes; with no camera no frame comes.
package com.belritra.datacapture.core.capture;

import com.belritra.datacapture.core.data.FrameData;

public interface DataCaptureContextFrameListener {

    void onFrameProcessingStarted(DataCaptureContext dataCaptureContext, FrameData frameData);

    void onFrameProcessingFinished(DataCaptureContext dataCaptureContext, FrameData frameData);
}
