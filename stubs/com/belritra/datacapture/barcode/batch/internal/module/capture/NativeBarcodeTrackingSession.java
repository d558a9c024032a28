// Stand-in for the barcode SDK's native layer: a native barcode tracking (batch) session.
package com.belritra.datacapture.barcode.batch.internal.module.capture;

public class NativeBarcodeTrackingSession {
}
