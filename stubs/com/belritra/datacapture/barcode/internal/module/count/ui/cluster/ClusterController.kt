// Stand-in for the barcode SDK's count view internals: the presenter of the barcode clusters, as the count view's classes use it.
package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.BarcodeCountBrushHandler
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeCluster
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.data.ClusteringMode

interface ClusterController {
    val settings: ClusterSettings
    val clusterOverlay: ClusterOverlay
    val clusterViewHolder: ClusterViewHolder
    val clusterListHolder: ClusterViewHolder
    val clusterProvider: ClusterProvider
    val brushHandler: BarcodeCountBrushHandler?
    var isClusterVisible: Boolean

    fun reset()
    fun refresh()
    fun applyStyle(style: NativeBarcodeCountBasicOverlayStyle, colorScheme: NativeBarcodeCountBasicOverlayColorScheme)
    fun expandQuadrilateral(quadrilateral: Quadrilateral, factor: Float): Quadrilateral
}

class ClusterSettings(val clusteringMode: ClusteringMode)

class ClusterOverlay(val view: ClusterView)

interface ClusterViewHolder {
    fun requireView(): ClusterView
}

interface ClusterProvider {
    fun beginClusterEditing(): ClusterEditor?
    fun didTapCluster(cluster: NativeCluster)
}

interface ClusterEditor {
    fun dissolveCluster(cluster: NativeCluster)
    fun endEditing()
}
