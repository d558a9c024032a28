/*
 * Runs the shutter focus callback, first triggering autofocus when BarcodeCount enables autofocus
 * on shutter and its frame source is a Camera.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import android.os.Handler
import android.os.Looper

import com.belritra.datacapture.barcode.count.capture.BarcodeCount
import com.belritra.datacapture.barcode.count.ui.view.ShutterFocusCallback
import com.belritra.datacapture.core.source.Camera

class CameraFocusHandler(val barcodeCount: BarcodeCount) : BarcodeCountCameraHandler {

    /**
     * Bound to the main looper, so the delayed callback always runs on the main thread. Each early
     * return instead calls onFocus at once on the caller's thread.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun triggerFocus(onFocus: ShutterFocusCallback) {
        if (!barcodeCount.triggerAutoFocusOnShutter) {
            onFocus()
            return
        }

        val camera = barcodeCount.dataCaptureContext?.frameSource as? Camera
        if (camera == null) {
            onFocus()
            return
        }

        val autoFocusTrigger = camera._impl()
        autoFocusTrigger.triggerAutoFocus()

        // A fixed wait of triggerAutoFocusDelay milliseconds, not a focus-complete event.
        handler.postDelayed({ onFocus.invoke() }, barcodeCount.triggerAutoFocusDelay.toLong())
    }
}
