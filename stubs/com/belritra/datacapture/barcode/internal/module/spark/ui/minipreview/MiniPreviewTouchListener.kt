// Stand-in for the barcode SDK's internals: reads the gestures on the spark scan mini preview; here a tap is a click.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.spark.data.SparkScanStateManager
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanGesture

class MiniPreviewTouchListener(
    context: Context,
    stateManager: SparkScanStateManager,
    container: RelativeLayout
) : View.OnTouchListener {

    var gestureHandler: ((SparkScanGesture) -> Unit)? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            gestureHandler?.invoke(SparkScanGesture.CLICK)
        }
        return true
    }
}
