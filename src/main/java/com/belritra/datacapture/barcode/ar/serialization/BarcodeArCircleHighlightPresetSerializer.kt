package com.belritra.datacapture.barcode.ar.serialization

import com.belritra.datacapture.barcode.ar.ui.highlight.BarcodeArCircleHighlightPreset

/**
 * Utility that allows transforming a [BarcodeArCircleHighlightPreset] into a json string.
 *
 */
object BarcodeArCircleHighlightPresetSerializer {
    /**
     * Returns a json string representation of the given [BarcodeArCircleHighlightPreset].
     *
     * @param preset The preset.
     *
     * @return A json string representation of the given [BarcodeArCircleHighlightPreset].
     */
    @JvmStatic
    fun toJson(preset: BarcodeArCircleHighlightPreset): String {
        // Exhaustive over the presets, so a new preset fails to compile until it gets a name here.
        return when (preset) {
            // The strings must stay in step with BarcodeArCircleHighlightPresetDeserializer, which
            // maps them back.
            BarcodeArCircleHighlightPreset.DOT -> "dot"
            BarcodeArCircleHighlightPreset.ICON -> "icon"
        }
    }
}
