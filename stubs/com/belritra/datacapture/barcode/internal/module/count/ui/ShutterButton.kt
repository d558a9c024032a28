// Stand-in for the barcode SDK's count view internals, not in the tree: the shutter button (a plain view) and the area a floating one is kept in.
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
    val relativeScale: Int,
    val relativeRadius: Int,
    val mode: ShutterMode
) : View(context) {
    var overlay: ShutterOverlay? = null
}

class ShutterOverlay(
    val context: Context,
    private val left: Float,
    private val top: Float,
    val triggerSize: Int
) {
    var size: Size? = null

    fun left() = left

    fun top() = top
}
