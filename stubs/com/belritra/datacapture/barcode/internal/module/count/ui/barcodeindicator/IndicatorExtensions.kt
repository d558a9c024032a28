// Stand-in for the barcode SDK's count view internals: members the indicator classes call on one another that the tree lacks.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.View
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.core.common.geometry.Point

internal fun BarcodeIndicatorManager.closestBarcodeToLocation(location: Point): TrackedBarcode? = null

internal fun BarcodeIndicatorManager.onTouchConfirmed(barcode: TrackedBarcode) {
}

internal val ClusterIndicator.clusterInfo: ClusterIndicatorInfo
    get() = clusterIndicatorInfo

val ClusterLoadingStatus.indicatorsEnabled: Boolean
    get() = isLoading

val ClusterLoadingStatus.indicatorsVisible: Boolean
    get() = animate

internal fun BarcodeIndicatorView.setWarningVisible(visible: Boolean) {
    warningBackground.visibility = if (visible) View.VISIBLE else View.GONE
}

internal fun position(controller: IndicatorLayerController, item: IndicatorItem, position: Point, scale: Float) =
    controller.positionIndicator(item, position, scale)
