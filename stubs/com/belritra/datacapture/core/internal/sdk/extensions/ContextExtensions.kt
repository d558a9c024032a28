// Stand-in for the barcode SDK's internal extension functions: the display's density.
package com.belritra.datacapture.core.internal.sdk.extensions

import android.content.Context

fun Context.getDisplayDensity(): Float = resources.displayMetrics.density
