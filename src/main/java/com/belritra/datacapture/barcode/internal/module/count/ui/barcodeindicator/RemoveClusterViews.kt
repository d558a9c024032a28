/*
 * Same teardown as the remove-all action: each cluster's views leave their parent ViewGroup, then
 * each list and the map are cleared.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.ViewGroup

internal class RemoveClusterViews(val manager: BarcodeIndicatorManager) : () -> Unit {
    override fun invoke() {
        with(manager.statusHolder) {
            clusterViews.values.forEach { cluster ->
                cluster.views.forEach { clusterView ->
                    (clusterView.parent as? ViewGroup)?.removeView(clusterView)
                }
                // A view with no ViewGroup parent is skipped above, but it is still dropped from
                // the list here.
                cluster.views.clear()
            }
            clusterViews.clear()
        }
    }
}
