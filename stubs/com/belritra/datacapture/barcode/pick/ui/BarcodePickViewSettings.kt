// Stand-in for the barcode SDK's public API: the settings of the pick view.
package com.belritra.datacapture.barcode.pick.ui

import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit

class BarcodePickViewSettings {
    val drawDebugInfo: Boolean = false
    val minimumHighlightWidthPx: Float = 0f
    val minimumHighlightHeightPx: Float = 0f
    val uiButtonsOffset: FloatWithUnit = FloatWithUnit(0f, MeasureUnit.DIP)
    val filterHighlightSettings: Any? = null

    fun maxIconSize(): Float = 24f

    fun minIconSize(): Float = 12f
}
