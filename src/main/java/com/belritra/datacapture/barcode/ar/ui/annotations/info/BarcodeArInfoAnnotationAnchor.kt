package com.belritra.datacapture.barcode.ar.ui.annotations.info

/**
 * This enum represents the anchor position for the annotation.
 */
public enum class BarcodeArInfoAnnotationAnchor {
    /**
     * Anchor the annotation on the top of the barcode.
     */
    TOP,

    /**
     * Anchor the annotation on the bottom of the barcode.
     */
    BOTTOM,

    /**
     * Anchor the annotation on the left of the barcode.
     */
    LEFT,

    /**
     * Anchor the annotation on the right of the barcode.
     */
    RIGHT,
}
