// Stand-in for the barcode SDK's extension helpers: a colour with another alpha (0 to 255).
package com.belritra.datacapture.barcode.internal.module.extensions

fun Int.withAlpha(alpha: Int): Int = (this and 0x00FFFFFF) or (alpha shl 24)
