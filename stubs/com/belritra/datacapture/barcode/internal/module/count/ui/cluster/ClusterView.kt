// Stand-in for the barcode SDK's count view internals: the view of the cluster areas (a plain view that holds them) and one such area.
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import android.content.Context
import android.view.View
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeCluster
import com.belritra.datacapture.core.common.geometry.Quadrilateral

class ClusterView(context: Context) : View(context) {
    var items: List<ClusterItem> = emptyList()
}

class ClusterItem(cluster: NativeCluster?, overlayRect: Quadrilateral, status: Int)
