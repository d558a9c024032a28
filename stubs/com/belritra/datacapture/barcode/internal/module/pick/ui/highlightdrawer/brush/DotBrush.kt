// Stand-in for the barcode SDK's internals: the shape of a dot highlight.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.core.common.geometry.Quadrilateral

class DotBrush(quadrilateral: Quadrilateral) :
    HighlightBrushShape(quadrilateral, QuadrilateralBrushTransform.transform(quadrilateral))
