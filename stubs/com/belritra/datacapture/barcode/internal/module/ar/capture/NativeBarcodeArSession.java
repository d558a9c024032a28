// Stand-in for the barcode SDK's native layer: a native barcode AR session.
package com.belritra.datacapture.barcode.internal.module.ar.capture;

public class NativeBarcodeArSession {
}
