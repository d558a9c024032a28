package com.belritra.datacapture.barcode.ar.serialization

import com.belritra.datacapture.barcode.ar.ui.highlight.BarcodeArCircleHighlightPreset

/**
 * Utility that allows transforming a json string into a [BarcodeArCircleHighlightPreset].
 *
 */
object BarcodeArCircleHighlightPresetDeserializer {
    /**
     * Builds a [BarcodeArCircleHighlightPreset] from its json representation.
     *
     * @param json The json string to deserialize.
     *
     * @return A new [BarcodeArCircleHighlightPreset] instance from its json representation.
     *
     * @throws IllegalArgumentException If the json does not match any preset.
     */
    @JvmStatic
    fun fromJson(json: String): BarcodeArCircleHighlightPreset = when (json) {
        "dot" -> BarcodeArCircleHighlightPreset.DOT
        "icon" -> BarcodeArCircleHighlightPreset.ICON
        else -> throw IllegalArgumentException("No match found for $json")
    }
}
