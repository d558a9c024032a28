// Stand-in for the barcode SDK's shared UI internals: what places a view in its parent; the AR annotations' positioner, built from their getters, leaves the view where its parent lays it out.
package com.belritra.datacapture.barcode.internal.module.ui.viewpositioner

import android.view.View
import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info.ViewHelper
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2

interface ViewPositioner {
    fun positionView(view: View, parent: ViewGroup)
}

internal fun ViewPositioner(
    referenceQuadGetter: () -> Quadrilateral?,
    anchorGetter: () -> ViewHelper.AnchorSize?,
    sizeGetter: () -> Size2?,
): ViewPositioner = object : ViewPositioner {
    override fun positionView(view: View, parent: ViewGroup) {
    }
}
