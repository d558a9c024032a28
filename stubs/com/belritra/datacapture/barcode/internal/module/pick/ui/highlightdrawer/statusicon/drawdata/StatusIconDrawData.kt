// Stand-in for the barcode SDK's internals: where a status icon sits and the pick state it shows; the draw data factories place it at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.center

class StatusIconDrawData(@JvmField val position: Point, val pickState: BarcodePickState)

typealias BarcodePickStatusIconDrawData = StatusIconDrawData

open class CenteredStatusIconDrawData(private val mapper: (Quadrilateral) -> Quadrilateral) : StatusIconDrawDataFactory {
    override fun createDrawData(
        trackedObject: TrackedObject,
        pickState: BarcodePickState,
        previousPickState: BarcodePickState?
    ): StatusIconDrawData =
        StatusIconDrawData(mapper(trackedObject.locationIgnoringLicense).center, pickState)
}
