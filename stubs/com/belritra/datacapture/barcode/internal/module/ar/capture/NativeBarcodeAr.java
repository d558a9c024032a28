// Stand-in for the barcode SDK's native layer: a native barcode AR mode, which this tree lacks.
package com.belritra.datacapture.barcode.internal.module.ar.capture;

public class NativeBarcodeAr {
}
