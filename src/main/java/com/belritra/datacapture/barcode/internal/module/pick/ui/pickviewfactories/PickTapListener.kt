/*
 * Lets a BarcodePick be passed where a (TrackedObject) -> Unit is expected. Each call forwards the
 * tapped object to _onTrackedObjectTap.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePick

internal class PickTapListener(private val pick: BarcodePick) : (TrackedObject) -> Unit {
    override fun invoke(tappedObject: TrackedObject) {
        pick._onTrackedObjectTap(tappedObject)
    }
}
