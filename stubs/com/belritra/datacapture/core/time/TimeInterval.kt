// Stand-in for the barcode SDK's core: a time interval.
package com.belritra.datacapture.core.time

class TimeInterval private constructor(val millis: Long) {
    companion object {
        @JvmStatic
        fun millis(millis: Long): TimeInterval = TimeInterval(millis)
    }
}
