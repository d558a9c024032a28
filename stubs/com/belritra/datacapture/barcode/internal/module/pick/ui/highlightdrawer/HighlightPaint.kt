// Stand-in for the barcode SDK's internals: the paints of a pick highlight.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import android.graphics.Paint

interface HighlightPaint {
    val fillPaint: Paint
    val strokePaint: Paint
    val shadowLayers: List<ShadowLayerMetadata>
}
