// Stand-in for the barcode SDK's internal extension functions: views.
package com.belritra.datacapture.core.internal.sdk.extensions

import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup

fun View.removeFromSuperview() {
    (parent as? ViewGroup)?.removeView(this)
}

fun <V : View> V.runOnMainThread(action: (V) -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action(this)
    } else {
        post { action(this) }
    }
}

fun View.getCorrectedViewSize(isPortrait: Boolean): Size {
    val longSide = maxOf(width, height)
    val shortSide = minOf(width, height)
    return if (isPortrait) Size(shortSide, longSide) else Size(longSide, shortSide)
}
