/*
 * Forwards every tap on a tracked object straight to the BarcodePick it was built with, adding no
 * filtering or state.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePick

internal class TrackedObjectTapHandler(private val pick: BarcodePick) : (TrackedObject) -> Unit {
    override fun invoke(trackedObject: TrackedObject) {
        pick._onTrackedObjectTap(trackedObject)
    }
}
