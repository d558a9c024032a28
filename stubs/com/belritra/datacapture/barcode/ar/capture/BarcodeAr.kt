// Stand-in for the barcode SDK's AR API: the barcode AR mode, a proxy of the native mode.
package com.belritra.datacapture.barcode.ar.capture

import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeAr

class BarcodeAr internal constructor(impl: NativeBarcodeAr)
