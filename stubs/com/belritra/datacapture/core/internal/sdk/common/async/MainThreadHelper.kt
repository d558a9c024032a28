// Stand-in for the barcode SDK's internal threading helper: runs work on the main thread.
package com.belritra.datacapture.core.internal.sdk.common.async

import android.os.Handler
import android.os.Looper

class MainThreadHelper {

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun runOnMainThread(action: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            handler.post { action() }
        }
    }
}
