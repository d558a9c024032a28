/*
 * Enumerates the icon symbols, from status marks and stock warnings to star ratings, arrows,
 * chevrons and print.
 */
package com.belritra.datacapture.core.ui.icon

enum class BelritraIconType {
    TO_PICK,
    CHECKMARK,
    X_MARK,
    QUESTION_MARK,
    EXCLAMATION_MARK,
    WRONG_ITEM,
    LOW_STOCK,
    INSPECT_ITEM,
    EXPIRED_ITEM,
    FRAGILE_ITEM,
    /**
     * Stars come in filled, half filled and outlined states.
     */
    STAR_FILLED,
    STAR_HALF_FILLED,
    STAR_OUTLINED,
    ARROW_RIGHT,
    ARROW_LEFT,
    ARROW_UP,
    ARROW_DOWN,
    CHEVRON_RIGHT,
    CHEVRON_DOWN,
    CHEVRON_UP,
    CHEVRON_LEFT,
    PRINT
}
