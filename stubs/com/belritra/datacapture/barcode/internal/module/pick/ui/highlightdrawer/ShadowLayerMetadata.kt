// Stand-in for the barcode SDK's internals: a shadow drawn under a pick highlight.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

interface ShadowLayerMetadata {
    val radius: Float
    val dy: Float
    val color: Int
}
