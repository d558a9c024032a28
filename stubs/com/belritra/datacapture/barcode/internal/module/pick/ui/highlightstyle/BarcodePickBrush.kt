// Stand-in for the barcode SDK's internals: the brush of a pick highlight, or none.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import com.belritra.datacapture.core.ui.style.Brush

interface BarcodePickBrush {
    fun asBrush(): Brush?

    fun toJson(): String
}
