/*
 * Writes BelritraIconShape values as the lowercase names the deserializer accepts.
 */
package com.belritra.datacapture.core.ui.icon

object BelritraIconShapeSerializer {

    @JvmStatic
    fun toJson(iconShape: BelritraIconShape): String =
        when (iconShape) {
            BelritraIconShape.CIRCLE -> "circle"
            BelritraIconShape.SQUARE -> "square"
        }
}
