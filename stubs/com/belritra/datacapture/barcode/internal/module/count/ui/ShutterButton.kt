// Stand-in for the barcode SDK's count view internals: the shutter button (a plain view) and the area a floating one is kept in.
package com.belritra.datacapture.barcode.internal.module.count.ui

import android.content.Context
import android.util.Size
import android.view.View

enum class ShutterMode {
    FIXED,
    FLOATING
}

class ShutterButton(
    context: Context,
    relativeScale: Int,
    relativeRadius: Int,
    mode: ShutterMode
) : View(context) {
    var overlay: ShutterOverlay? = null
}

class ShutterOverlay(
    context: Context,
    private val left: Float,
    private val top: Float,
    triggerSize: Int
) {
    var size: Size? = null

    fun left() = left

    fun top() = top
}
