/*
 * Empties the item list of the controller's held cluster view and redraws it; the ClusterView
 * argument is not used.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

class ClusterItemsClearer(private val controller: ClusterController) : (ClusterView) -> Unit {
    override fun invoke(it: ClusterView) {
        controller.clusterViewHolder.requireView().apply {
            items = emptyList()
            invalidate()
        }
    }
}
