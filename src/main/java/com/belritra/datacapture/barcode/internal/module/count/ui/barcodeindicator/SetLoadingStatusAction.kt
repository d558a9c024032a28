/*
 * Sets each cluster view's loading presentation. ClusterViewsExtractor flattens every cluster into
 * its item views, and each item changes only while the shared overlayState is not loading.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.internal.module.count.ui.status.BarcodeCountStatusMode

internal class SetLoadingStatusAction(
    val manager: BarcodeIndicatorManager,
    val isLoading: Boolean,
    val animate: Boolean,
) : () -> Unit {
    override fun invoke() = with(manager.statusHolder) {
        // The shared animated flag follows isLoading, not the animate argument.
        animated = isLoading
        clusterViews.values
            .asSequence()
            .flatMap(ClusterViewsExtractor)
            .forEach {
                // When overlayState already reports loading, every item stays as it is, but
                // animated is still updated.
                if (!overlayState.isLoading) {
                    if (isLoading) {
                        it.setItemEnabled(false)
                        it.setHighlighted(animate)
                        it.setVisible(animate)
                    } else {
                        // When loading ends, Always mode re-enables the status view and popup
                        // according to animate, and other modes hide the item.
                        if (displayMode == BarcodeCountStatusMode.Always) {
                            it.statusView.setItemEnabled(animate)
                            it.popupPresenter.setEnabled(animate)
                        } else {
                            it.setItemVisible(false)
                        }
                    }
                }
            }
    }
}
