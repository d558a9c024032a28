/*
 * An empty interface; it declares no methods and only tags the types that implement it.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

public interface BarcodeIndicatorMarker {
}
