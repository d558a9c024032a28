package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.barcode.internal.module.pick.TrackedObject

/**
 * Adapts the dispatcher's draw-data callback to the tracked-object callback given by the caller.
 */
internal class DrawDataForwarder(
    private val callback: (TrackedObject) -> Unit
) : (BrushDrawData) -> Unit {
    override fun invoke(drawData: BrushDrawData) {
        // the observer method is invoked with the TrackedObject obtained from the drawData
        callback(drawData.trackedObject)
    }
}
