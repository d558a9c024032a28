package com.belritra.datacapture.barcode.ar.feedback

import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.core.common.feedback.Feedback
import com.belritra.datacapture.core.common.feedback.ResourceSound
import com.belritra.datacapture.core.common.feedback.Vibration
import com.belritra.datacapture.core.time.TimeInterval
import org.json.JSONObject

/**
 * Bundles the feedback of an object within the Barcode Ar experience (when it is scanned or
 * tapped).
 */
class BarcodeArFeedback private constructor(
    scannedFeedback: Feedback,
    tappedFeedback: Feedback
) {
    /**
     * The scanned feedback.
     */
    var scanned: Feedback = scannedFeedback
        set(value) {
            // The feedback being replaced is released before the new one is stored, so the old
            // instance must not be used after assignment.
            field.release()
            field = value
        }

    /**
     * The tapped feedback.
     */
    var tapped: Feedback = tappedFeedback
        set(value) {
            // Same rule as for scanned: the previous tapped feedback is released on replacement.
            field.release()
            field = value
        }

    /**
     * Both feedbacks have no vibration and no sound, so nothing is played on scan or tap.
     */
    constructor() : this(Feedback(null, null), Feedback(null, null))

    /**
     * Each feedback's own json string is parsed back into an object so it nests as an object, not
     * as a quoted string.
     */
    fun toJson(): String = JSONObject().apply {
        put("scanned", JSONObject(scanned.toJson()))
        put("tapped", JSONObject(tapped.toJson()))
    }.toString()

    companion object {
        /**
         * Returns the default feedback. The default feedback vibrates for 50ms and plays a sound
         * when an object is scanned, and vibrates for 50ms when an object is tapped.
         *
         * @return The default feedback.
         */
        @JvmStatic
        fun defaultFeedback(): BarcodeArFeedback {
            return BarcodeArFeedback(
                scannedFeedback = Feedback(
                    vibration = Vibration().apply {
                        duration = TimeInterval.millis(50)
                    },
                    sound = ResourceSound(R.raw.sc_barcode_ar_scan)
                ),
                tappedFeedback = Feedback(
                    vibration = Vibration().apply {
                        duration = TimeInterval.millis(50)
                    },
                    sound = null
                )
            )
        }
    }
}
