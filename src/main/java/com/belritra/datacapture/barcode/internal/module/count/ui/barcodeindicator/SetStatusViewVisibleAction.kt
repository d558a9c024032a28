/*
 * Enables or disables each indicator's dot, resets the popup's loading state for items showing a
 * status view, and then records the cluster overlay state in the status holder.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

internal class SetStatusViewVisibleAction(
    val manager: BarcodeIndicatorManager,
    val visible: Boolean
) : () -> Unit {
    override fun invoke() {
        manager.indicatorViews.values.forEach { viewItem ->
            viewItem.dotView.setItemEnabled(visible)
            if (viewItem.getStatus() == IndicatorStatus.ShowStatusView) {
                viewItem.popupPresenter.setLoadingStatus(false, visible)
            }
        }
        with(manager.statusHolder) {
            // This runs after the per-view loop, so it replaces overlayState whether or not any
            // views exist.
            overlayState = ClusterLoadingStatus(true, visible)
        }
    }
}
