// Stand-in for the barcode SDK's internals: maps a barcode's frame quadrilateral into the pick view for a status icon placed from its elements.
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.core.common.geometry.Quadrilateral

class ElementsQuadrilateralMapper(private val holder: DataCaptureViewHolder) : (Quadrilateral) -> Quadrilateral {
    override fun invoke(quadrilateral: Quadrilateral): Quadrilateral = holder.mapFrameQuadrilateralToView(quadrilateral)
}
