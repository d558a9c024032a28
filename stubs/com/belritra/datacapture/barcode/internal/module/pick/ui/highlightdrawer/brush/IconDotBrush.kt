// Stand-in for the barcode SDK's internals: the shape of a dot highlight that shows a tappable icon.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.core.common.geometry.Quadrilateral

class IconDotBrush(quadrilateral: Quadrilateral) :
    HighlightBrushShape(quadrilateral, QuadrilateralBrushTransform.transform(quadrilateral))
