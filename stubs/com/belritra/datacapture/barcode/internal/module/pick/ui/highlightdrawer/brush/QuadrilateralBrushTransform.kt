// Stand-in for the barcode SDK's internals: turns a quadrilateral into the path a brush draws.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.graphics.Path
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2

object QuadrilateralBrushTransform {
    fun transform(quadrilateral: Quadrilateral): Path = Path().apply {
        moveTo(quadrilateral.topLeft.x, quadrilateral.topLeft.y)
        lineTo(quadrilateral.topRight.x, quadrilateral.topRight.y)
        lineTo(quadrilateral.bottomRight.x, quadrilateral.bottomRight.y)
        lineTo(quadrilateral.bottomLeft.x, quadrilateral.bottomLeft.y)
        close()
    }

    fun transform(quadrilateral: Quadrilateral, padding: Size2): Quadrilateral = quadrilateral
}
