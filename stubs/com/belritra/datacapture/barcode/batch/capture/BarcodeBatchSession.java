// Stand-in for the barcode SDK's batch API: a batch session, a proxy of the native session.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.barcode.batch.internal.module.capture.NativeBarcodeTrackingSession;

public class BarcodeBatchSession {

    BarcodeBatchSession(NativeBarcodeTrackingSession impl) {
    }
}
