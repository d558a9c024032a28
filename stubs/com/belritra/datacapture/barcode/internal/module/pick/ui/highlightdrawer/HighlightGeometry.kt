// Stand-in for the barcode SDK's internals: the geometry of a pick highlight, here the barcode's own quadrilateral.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2

object HighlightGeometry {
    fun create(
        quadrilateral: Quadrilateral,
        highlightStyle: BarcodePickViewHighlightStyle,
        padding: Size2
    ): Quadrilateral = quadrilateral
}
