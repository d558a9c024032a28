// Stand-in for the barcode SDK's native layer: the native barcode AR deserializer.
package com.belritra.datacapture.barcode.internal.module.ar.serialization;

public class NativeBarcodeArDeserializer {
}
