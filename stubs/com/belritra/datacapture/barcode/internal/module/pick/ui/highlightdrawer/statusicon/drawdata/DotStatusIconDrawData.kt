// Stand-in for the barcode SDK's internals: places the status icon of a dot highlight at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import android.content.Context
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickCachedElementsProvider
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.center

class DotStatusIconDrawData(
    context: Context,
    private val mapper: (Quadrilateral) -> Quadrilateral,
    elementsCache: BarcodePickCachedElementsProvider,
    highlightStyle: BarcodePickViewHighlightStyle.DotWithIcons
) : StatusIconDrawDataFactory {
    override fun createDrawData(
        trackedObject: TrackedObject,
        pickState: BarcodePickState,
        previousPickState: BarcodePickState?
    ): StatusIconDrawData =
        StatusIconDrawData(mapper(trackedObject.locationIgnoringLicense).center, pickState)
}
