/*
 * Stand-in for the public API of the third-party barcode SDK (com.belritra.datacapture), which is
 * not served. It holds the members BelritraBarcodePicker calls. It accepts no licence key (it
 * cannot check one) and its camera delivers no scans by itself: scans reach the picker only when a
 * caller hands its listener a BarcodeCaptureSession.
 */
package com.belritra.datacapture.core.common.feedback

import org.json.JSONObject

/**
 * What the user feels and hears on an event; a null vibration or sound leaves that channel out.
 * It plays nothing here, so it holds nothing to release and writes no channel to its JSON.
 */
class Feedback(vibration: Vibration?, sound: Sound?) {

    fun release() {
    }

    fun toJson(): String = JSONObject().toString()
}
