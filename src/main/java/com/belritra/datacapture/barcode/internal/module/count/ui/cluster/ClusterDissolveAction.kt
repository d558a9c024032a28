/*
 * Dissolves the given cluster inside an editing session opened on the controller's cluster
 * provider, then passes the cluster's identifier to the brush handler as a
 * ClusterDissolveListener; a null editor makes the call a no-op.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.ClusterDissolveListener
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeCluster

class ClusterDissolveAction(private val controller: ClusterController) : (NativeCluster) -> Unit {
    override fun invoke(cluster: NativeCluster) {
        val editor = controller.clusterProvider.beginClusterEditing()
        if (editor != null) {
            try {
                editor.dissolveCluster(cluster)
            } finally {
                // endEditing sits in finally so the session closes even if dissolveCluster throws,
                // and in that case the listener is never notified.
                editor.endEditing()
            }
            (controller.brushHandler as ClusterDissolveListener?)?.onClusterDissolved(cluster.identifier)
        }
    }
}
