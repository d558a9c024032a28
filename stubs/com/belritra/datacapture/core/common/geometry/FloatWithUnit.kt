// Stand-in for the barcode SDK's geometry values (public API): a length with its unit.
package com.belritra.datacapture.core.common.geometry

data class FloatWithUnit(val value: Float, val unit: MeasureUnit)
