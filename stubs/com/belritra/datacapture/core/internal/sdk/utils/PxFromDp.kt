// Stand-in for the barcode SDK's core: dp to pixels on this display.
package com.belritra.datacapture.core.internal.sdk.utils

import android.content.res.Resources
import kotlin.math.roundToInt

fun Int.pxFromDp(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
