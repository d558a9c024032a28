/*
 * Hosts a ToastView inside the mini preview container and implements ToastPresenter on it. The
 * toast is attached at construction and re-attached by showMessage if it has been removed. hide
 * fades it to transparent and leaves the rest to ToastDismissAction.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.spark.ui.ToastConstants
import com.belritra.datacapture.barcode.internal.module.spark.ui.toast.ToastDismissAction
import com.belritra.datacapture.barcode.internal.module.spark.ui.toast.ToastPresenter
import com.belritra.datacapture.barcode.internal.module.spark.ui.toast.ToastView

internal class MiniPreviewToastView(
    private val container: RelativeLayout,
) : ToastPresenter {

    private val toastView: ToastView = ToastView(container.context)

    init {
        container.addView(toastView, defaultLayoutParams())
        toastView.elevation = ToastConstants.toastElevation.value.toFloat()
    }

    override fun showMessage(
        text: String,
        backgroundColor: Int,
        textColor: Int,
    ) {
        // If the view has left the container since init, it is re-added with the same elevation.
        if (!ToastViewUtils.isAttached(container, toastView)) {
            container.addView(toastView, defaultLayoutParams())
            toastView.elevation = ToastConstants.toastElevation.value.toFloat()
        }
        // Keeps the toast above children added to the container after it.
        toastView.bringToFront()
        // Params are rebuilt for each message because the margins depend on the container's
        // current width, which is 0 until it has been laid out.
        toastView.layoutParams = defaultLayoutParams()
        toastView.showMessage(text, backgroundColor, textColor)
    }

    override fun hide() {
        toastView.animateAlpha(0.0f, ToastDismissAction(toastView))
    }

    // Centered at the top of the container with 5% side margins.
    private fun defaultLayoutParams(): RelativeLayout.LayoutParams =
        RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            // For example, a 1080 px wide container gives 54 px on each side.
            marginStart = (container.width * 0.05f).toInt()
            marginEnd = (container.width * 0.05f).toInt()
            topMargin = ToastConstants.toastTopMargin.value
            addRule(RelativeLayout.CENTER_HORIZONTAL)
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
        }
}
