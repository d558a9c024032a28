/*
 * Forwards a tapped native cluster to the controller's cluster provider through didTapCluster and
 * does nothing else.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeCluster

class ClusterTapHandler(private val controller: ClusterController) : (NativeCluster) -> Unit {
    override fun invoke(cluster: NativeCluster) {
        controller.clusterProvider.didTapCluster(cluster)
    }
}
