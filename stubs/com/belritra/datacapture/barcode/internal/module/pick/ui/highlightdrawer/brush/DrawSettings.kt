// Stand-in for the barcode SDK's internals: the sizes the brush drawer draws with (pixels).
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.core.common.geometry.Size2

class DrawSettings(
    val showHighlights: Boolean,
    val quadrilateralPadding: Size2,
    val maxSize: Float,
    val minSize: Float,
    val padding: Float,
    val highlightPadding: Size2
)
