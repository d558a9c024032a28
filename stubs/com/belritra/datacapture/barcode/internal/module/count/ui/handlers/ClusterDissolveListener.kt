// Stand-in for the barcode SDK's count view internals: told when a cluster is dissolved.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

interface ClusterDissolveListener {
    fun onClusterDissolved(identifier: Int)
}
