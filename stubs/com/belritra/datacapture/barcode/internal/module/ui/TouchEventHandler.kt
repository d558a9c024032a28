// Stand-in for the barcode SDK's shared UI internals: what handles the touches of an overlay view.
package com.belritra.datacapture.barcode.internal.module.ui

import android.view.MotionEvent

interface TouchEventHandler {
    fun handleTouchEvent(event: MotionEvent): Boolean
}
