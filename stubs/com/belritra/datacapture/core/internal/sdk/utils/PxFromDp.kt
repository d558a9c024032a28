// Stand-in for the barcode SDK's internal display helpers: dips to pixels at the display's density.
package com.belritra.datacapture.core.internal.sdk.utils

import android.content.res.Resources
import kotlin.math.roundToInt

fun pxFromDp(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

fun pxFromDp(dp: Int): Int = pxFromDp(dp.toFloat()).roundToInt()
