// Stand-in for the barcode SDK's AR API: the settings of the barcode AR mode.
package com.belritra.datacapture.barcode.ar.capture;

public class BarcodeArSettings {
}
