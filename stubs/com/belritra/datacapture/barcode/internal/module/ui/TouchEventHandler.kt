// Stand-in for the barcode SDK's internals: handles the touches of an overlay.
package com.belritra.datacapture.barcode.internal.module.ui

import android.view.MotionEvent

interface TouchEventHandler {
    fun handleTouchEvent(event: MotionEvent): Boolean
}
