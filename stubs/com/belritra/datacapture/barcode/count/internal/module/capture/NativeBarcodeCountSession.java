// Stand-in for the barcode SDK's native layer (count mode): the mode's session; it holds nothing.
package com.belritra.datacapture.barcode.count.internal.module.capture;

public final class NativeBarcodeCountSession {
}
