/*
 * Creates a MiniPreviewButton with the container's context and forwards its clicks to the
 * presenter's onMiniPreviewButtonClicked; the container is held only through a WeakReference.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.view.View
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import java.lang.ref.WeakReference

internal class MiniPreviewButtonPanel(
    container: RelativeLayout
) {

    private val containerRef = WeakReference(container)

    var presenter: ScanPresenter? = null

    private val button = MiniPreviewButton(container.context).apply {
        setOnClickListener { v: View ->
            onButtonClick(v)
        }
    }

    /**
     * A null presenter makes the click a no-op.
     */
    private fun onButtonClick(v: View) {
        (presenter as SparkScanViewPresenter?)?.onMiniPreviewButtonClicked()
    }
}
