// Stand-in for the barcode SDK's internal extension functions: an Android colour as the native layer's colour.
package com.belritra.datacapture.core.internal.sdk.extensions

import com.belritra.datacapture.core.internal.sdk.json.NativeColor

fun Int.toNativeColor(): NativeColor = NativeColor(this)
