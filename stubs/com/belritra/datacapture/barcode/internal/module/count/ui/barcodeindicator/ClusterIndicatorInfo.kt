// Stand-in for the barcode SDK's count view internals: what a cluster's indicator shows.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.ui.style.Brush

class ClusterIndicatorInfo(
    clusterId: Int,
    val barcodeId: Int,
    val barcodeIds: List<Int>,
    val quadrilateral: Quadrilateral,
    brush: Brush,
    val scale: Float,
    overlayStyle: NativeBarcodeCountBasicOverlayStyle,
    colorScheme: NativeBarcodeCountBasicOverlayColorScheme,
    description: String,
    indicatorStatus: BarcodeIndicatorStatus,
) {
    val id: Int = clusterId
}
