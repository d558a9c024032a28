// Stand-in for the barcode SDK's internals: a brush's fill and stroke paints with the layers drawn under them.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import android.graphics.Paint
import android.graphics.drawable.Drawable

class HighlightLayers(
    override val fillPaint: Paint,
    override val strokePaint: Paint,
    layers: List<Drawable>
) : HighlightPaint {
    override val shadowLayers: List<ShadowLayerMetadata> = layers.filterIsInstance<ShadowLayerMetadata>()
}
