// Stand-in for the barcode SDK's public API: what the user feels and hears on an event (nothing is played here).
package com.belritra.datacapture.core.common.feedback

import org.json.JSONObject

class Feedback(private val vibration: Vibration?, private val sound: Sound?) {

    fun release() {
    }

    fun toJson(): String = JSONObject()
        .put("vibration", vibration != null)
        .put("sound", sound != null)
        .toString()
}
