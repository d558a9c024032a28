/*
 * A transparent RelativeLayout that receives touches for the mini preview. It hands them to a
 * MiniPreviewTouchListener, whose gesture handler calls this layout's presenter.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.graphics.Color
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.spark.data.SparkScanStateManager

internal class MiniPreviewTouchLayout(
    container: RelativeLayout,
    stateManager: SparkScanStateManager
) : RelativeLayout(container.context) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
    }

    var presenter: ScanPresenter? = null

    private val touchListener = MiniPreviewTouchListener(
        context,
        stateManager,
        container
    ).apply {
        gestureHandler = MiniPreviewGestureHandler(this@MiniPreviewTouchLayout)
    }

    /**
     * This block must follow the touchListener declaration, because Kotlin initializes members in
     * declaration order.
     */
    init {
        setOnTouchListener(touchListener)
    }
}
