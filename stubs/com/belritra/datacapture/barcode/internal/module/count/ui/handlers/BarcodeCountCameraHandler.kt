// Stand-in for the barcode SDK's count view internals: focuses the camera before a shutter press is taken.
package com.belritra.datacapture.barcode.internal.module.count.ui.handlers

import com.belritra.datacapture.barcode.count.ui.view.ShutterFocusCallback

interface BarcodeCountCameraHandler {
    fun triggerFocus(onFocus: ShutterFocusCallback)
}
