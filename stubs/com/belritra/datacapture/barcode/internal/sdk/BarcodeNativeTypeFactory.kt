// Stand-in for the barcode SDK's internals: turns native barcode types into their public proxies.
package com.belritra.datacapture.barcode.internal.sdk

import com.belritra.datacapture.barcode.ar.capture.BarcodeAr
import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeAr

object BarcodeNativeTypeFactory {
    fun convert(mode: NativeBarcodeAr): BarcodeAr = BarcodeAr(mode)
}
