/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker and the SDK's internals call. It accepts no
 * licence key (it cannot check one) and its camera delivers no scans by itself: scans reach the
 * picker only when a caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.common.feedback

import org.json.JSONObject

/**
 * What the user feels and hears on an event; a null vibration or sound leaves that channel out.
 */
class Feedback(private val vibration: Vibration?, private val sound: Sound?) {

    /**
     * Nothing is loaded to play, so there is nothing to free.
     */
    fun release() {
    }

    /**
     * Which channels the feedback has.
     */
    fun toJson(): String = JSONObject()
        .put("vibration", vibration != null)
        .put("sound", sound != null)
        .toString()
}
