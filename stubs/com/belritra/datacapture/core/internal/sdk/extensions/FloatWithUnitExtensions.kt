// Stand-in for the barcode SDK's internal extension functions: a length in pixels.
package com.belritra.datacapture.core.internal.sdk.extensions

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit

fun FloatWithUnit.toPixels(size: Float, density: Float): Float = when (unit) {
    MeasureUnit.DIP -> value * density
}
