package com.belritra.datacapture.barcode.ar.serialization

import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArAnnotationTrigger

/**
 * Utility that allows transforming a [BarcodeArAnnotationTrigger] into a json string.
 */
object BarcodeArAnnotationTriggerSerializer {
    /**
     * Returns a json string representation of the given [BarcodeArAnnotationTrigger].
     *
     * @param annotationTrigger The AR annotation trigger.
     *
     * @return A json string representation of the given [BarcodeArAnnotationTrigger].
     */
    @JvmStatic
    fun toJson(annotationTrigger: BarcodeArAnnotationTrigger): String {
        // The when is exhaustive, so adding a trigger value forces a matching json name here.
        return when (annotationTrigger) {
            BarcodeArAnnotationTrigger.HIGHLIGHT_TAP_AND_BARCODE_SCAN ->
                "highlightTapAndBarcodeScan"
            // These names must match what the native side and any deserializer expect.
            BarcodeArAnnotationTrigger.HIGHLIGHT_TAP -> "highlightTap"
        }
    }
}
