// Stand-in for the barcode SDK's geometry values (public API): the unit of a FloatWithUnit.
package com.belritra.datacapture.core.common.geometry;

public enum MeasureUnit {
    DIP
}
