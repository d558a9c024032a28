// Stand-in for the barcode SDK's internal extension functions: views.
package com.belritra.datacapture.core.internal.sdk.extensions

import android.os.Looper
import android.util.Size
import android.view.View
import android.view.ViewGroup

fun View.removeFromSuperview() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Runs the action on the view at once on the main thread, else posts it to the view.
 */
fun <V : View> V.runOnMainThread(action: (V) -> Unit) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        action(this)
    } else {
        post { action(this) }
    }
}

/**
 * The view's size with its sides swapped where they disagree with the given orientation (portrait: height
 * not less than width).
 */
fun View.getCorrectedViewSize(isPortrait: Boolean): Size {
    val longSide = maxOf(width, height)
    val shortSide = minOf(width, height)
    return if (isPortrait) Size(shortSide, longSide) else Size(longSide, shortSide)
}
