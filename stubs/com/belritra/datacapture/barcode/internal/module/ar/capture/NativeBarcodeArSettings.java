// Stand-in for the barcode SDK's native layer: the settings of a native barcode AR mode.
package com.belritra.datacapture.barcode.internal.module.ar.capture;

public class NativeBarcodeArSettings {
}
