// Stand-in for the barcode SDK's internal display helpers: dips to pixels, as extensions.
package com.belritra.datacapture.core.internal.sdk.utils

fun Float.pxFromDp(): Float = pxFromDp(this)

fun Int.pxFromDp(): Int = pxFromDp(this)
