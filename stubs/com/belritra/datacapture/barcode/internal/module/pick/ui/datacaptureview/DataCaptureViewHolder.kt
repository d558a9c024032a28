// Stand-in for the barcode SDK's internals: the holder of the pick view's camera preview. The preview shows no frames, so frame and view coordinates are the same.
package com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview

import com.belritra.datacapture.core.common.geometry.Quadrilateral

class DataCaptureViewHolder {
    fun mapFrameQuadrilateralToView(quadrilateral: Quadrilateral): Quadrilateral = quadrilateral
}
