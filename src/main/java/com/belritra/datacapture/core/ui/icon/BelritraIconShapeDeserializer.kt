/*
 * Parses lowercase JSON names back into BelritraIconShape values.
 */
package com.belritra.datacapture.core.ui.icon

object BelritraIconShapeDeserializer {

    @JvmStatic
    fun fromJson(json: String): BelritraIconShape =
        when (json) {
            "circle" -> BelritraIconShape.CIRCLE
            "square" -> BelritraIconShape.SQUARE
            else -> throw IllegalArgumentException("No match found for $json")
        }
}
