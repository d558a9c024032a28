/*
 * Adapts the pick into a function on tracked objects. Each invocation forwards the tapped object
 * to pick._onTrackedObjectTap.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePick

internal class PickTapCallback(private val pick: BarcodePick) : (TrackedObject) -> Unit {
    override fun invoke(tappedObject: TrackedObject) {
        pick._onTrackedObjectTap(tappedObject)
    }
}
