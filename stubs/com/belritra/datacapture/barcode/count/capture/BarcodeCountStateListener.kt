// Stand-in for the barcode SDK's count mode (public API and internals): the listener of the mode's state.
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.core.data.FrameData

interface BarcodeCountStateListener {
    fun onObservationStarted(barcodeCount: BarcodeCount)
    fun onObservationStopped(barcodeCount: BarcodeCount)
    fun onStateChanged(oldState: BarcodeCountState, newState: BarcodeCountState, frameData: FrameData, barcodeCount: BarcodeCount)
}
