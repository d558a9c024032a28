/*
 * Brush shape built from a quadrilateral and its QuadrilateralBrushTransform result.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.core.common.geometry.Quadrilateral

internal class QuadrilateralShape(
    coordinates: Quadrilateral
) : HighlightBrushShape(coordinates, QuadrilateralBrushTransform.transform(coordinates))
