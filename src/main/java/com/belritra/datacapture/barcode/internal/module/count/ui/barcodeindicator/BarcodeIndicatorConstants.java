/*
 * Exposes the shared BarcodeIndicatorDefaults instance as an interface constant named defaults.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator;

public interface BarcodeIndicatorConstants {
    BarcodeIndicatorDefaults defaults = BarcodeIndicatorDefaults.instance;
}
