// Stand-in for the barcode SDK's count view internals: the indicator manager's touch handlers; they take no touch here.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.MotionEvent

internal class TouchDownHandler(manager: BarcodeIndicatorManager) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent) = false
}

internal class TouchMoveHandler(manager: BarcodeIndicatorManager) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent) = false
}

internal class TouchUpHandler(manager: BarcodeIndicatorManager) : (MotionEvent) -> Boolean {
    override fun invoke(event: MotionEvent) = false
}
