/*
 * Wraps a fixed Brush as a pick brush. asBrush never returns null, so toHighlightDrawer always
 * builds layers for it.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import com.belritra.datacapture.core.ui.style.Brush
import com.belritra.datacapture.core.ui.style.BrushSerializer

internal class SetBrush(
    val brush: Brush
) : BarcodePickBrush {

    override fun equals(other: Any?): Boolean {
        // Any other BarcodePickBrush type is unequal, even one holding the same Brush.
        return other is SetBrush && brush == other.brush
    }

    override fun hashCode(): Int {
        return brush.hashCode()
    }

    override fun toString(): String {
        return "SetBrush(brush=$brush)"
    }

    override fun asBrush(): Brush = brush

    override fun toJson(): String = BrushSerializer.toJson(brush)
}
