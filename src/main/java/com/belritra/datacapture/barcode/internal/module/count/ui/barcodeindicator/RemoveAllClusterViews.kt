/*
 * Detaches every view of every cluster from its parent and then empties the status holder's
 * cluster bookkeeping.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.ViewGroup

/** Removes all cluster views */
internal class RemoveAllClusterViews(val manager: BarcodeIndicatorManager) : () -> Unit {
    override fun invoke() {
        with(manager.statusHolder) {
            clusterViews.values.forEach { clusterViews ->
                clusterViews.views.forEach { clusterViews ->
                    (clusterViews.parent as? ViewGroup)?.removeView(clusterViews)
                }
                // The inner list is emptied only after each view has been detached, because the
                // detach step walks this same list.
                clusterViews.views.clear()
            }
            // The map is cleared last, after every cluster's views are gone.
            clusterViews.clear()
        }
    }
}
