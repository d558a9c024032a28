// Stand-in for the barcode SDK's batch API: the barcode batch (tracking) mode.
package com.belritra.datacapture.barcode.batch.capture;

public class BarcodeBatch {
}
