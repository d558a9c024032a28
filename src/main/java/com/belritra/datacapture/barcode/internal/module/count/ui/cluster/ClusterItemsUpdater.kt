/*
 * Puts one list of cluster items into both the controller's cluster view and its cluster list
 * view, invalidating each so both redraw with the same items; the ClusterView argument goes
 * unused.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode

class ClusterItemsUpdater(
    private val controller: ClusterController,
    private val items: List<ClusterItem>
) : (ClusterView) -> Unit {
    override fun invoke(it: ClusterView) {
        controller.clusterViewHolder.requireView().apply {
            this.items = this@ClusterItemsUpdater.items
            this.invalidate()
        }

        controller.clusterListHolder.requireView().apply {
            this.items = this@ClusterItemsUpdater.items
            this.invalidate()
        }
    }
}
