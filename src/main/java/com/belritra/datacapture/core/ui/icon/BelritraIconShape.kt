/*
 * Lists the two icon shapes, circle and square, that the JSON helpers convert.
 */
package com.belritra.datacapture.core.ui.icon

enum class BelritraIconShape {
    CIRCLE,
    SQUARE
}
