// Stand-in for the barcode SDK's AR API: the deserializer of the barcode AR mode and its settings.
package com.belritra.datacapture.barcode.ar.serialization;

public class BarcodeArDeserializer {
}
