// Stand-in for the barcode SDK's count view internals: one barcode's indicator, its dot view over its status view.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.ArrowAnimationView
import com.belritra.datacapture.barcode.internal.module.count.ui.status.BarcodeCountStatusMode
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusCountState
import com.belritra.datacapture.barcode.internal.module.count.ui.status.StatusView

internal class IndicatorItem(context: Context, presentationMode: BarcodeCountStatusMode) : FrameLayout(context) {

    var status: Any? = null
    var style = IndicatorStyle.Default

    val normalView = BarcodeIndicatorView(context).also { addView(it) }
    val statusView = StatusView(context).also { addView(it) }
    val arrowView = ArrowAnimationView(context).also { addView(it) }

    val view: View
        get() = this
    val dotView: StatusView
        get() = statusView
    val marker: StatusView
        get() = statusView
    val presenter: StatusView
        get() = statusView
    val popupPresenter: StatusView
        get() = statusView

    fun status(): IndicatorStatus =
        if (status is StatusCountState) IndicatorStatus.ShowStatusView else IndicatorStatus.ShowIndicator

    fun bindClusterInfo(info: ClusterIndicatorInfo) {
    }

    fun setClusterInfo(info: ClusterIndicatorInfo) {
    }

    fun setStatusVisible(visible: Boolean) = statusView.setStatusVisible(visible)

    fun setCountVisible(visible: Boolean) = statusView.setStatusVisible(visible)

    fun setIndicatorVisible(visible: Boolean) = setVisibility(normalView, visible)

    fun showWarningBackground(animated: Boolean) = normalView.setWarningVisible(true)

    fun hideWarningBackground(animated: Boolean) = normalView.setWarningVisible(false)

    fun setItemEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    fun setHighlighted(highlighted: Boolean) {
        isActivated = highlighted
    }

    fun setVisible(visible: Boolean) = setVisibility(this, visible)

    fun setItemVisible(visible: Boolean) = setVisibility(this, visible)

    companion object {
        fun setArrowVisible(view: View, visible: Boolean) = setVisibility(view, visible)

        fun setAnimationEnabled(item: IndicatorItem, enabled: Boolean) = setVisibility(item.arrowView, enabled)

        private fun setVisibility(view: View, visible: Boolean) {
            view.visibility = if (visible) VISIBLE else GONE
        }
    }
}

internal fun IndicatorItem.getStatus(): IndicatorStatus = status()

internal fun setVisible(view: View, visible: Boolean) {
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
