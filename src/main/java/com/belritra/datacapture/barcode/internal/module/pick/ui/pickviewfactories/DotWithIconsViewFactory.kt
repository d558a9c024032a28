/*
 * Builds the status-icon drawer for the dot-with-icons highlight style, once for each parent
 * FrameLayout it is invoked with. The icon behaviour is derived from the style. The dot draw data
 * gets the context, a quadrilateral mapper over the capture view holder, the shared elements cache
 * and the same style.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import android.content.Context
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.StatusIconBehaviourFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.DotStatusIconDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickCachedElementsProvider
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

/**
 * Implemented as a plain function type, so callers can hold it as (FrameLayout) ->
 * StatusIconDrawer without knowing which highlight style it builds for.
 */
internal class DotWithIconsViewFactory(
    private val iconBehaviour: StatusIconBehaviourFactory,
    private val highlightStyle: BarcodePickViewHighlightStyle.DotWithIcons,
    private val elementsCache: BarcodePickCachedElementsProvider,
    private val context: Context,
    private val captureViewWrapper: DataCaptureViewHolder
) : (FrameLayout) -> StatusIconDrawer {
    override fun invoke(parent: FrameLayout): StatusIconDrawer {
        // Each call builds a new drawer and a new mapper; only the cache, style and behaviour
        // factory are shared by the drawers one factory makes.
        return StatusIconDrawer(
            parent,
            iconBehaviour.createStyleBehaviour(highlightStyle),
            elementsCache,
            highlightStyle,
            DotStatusIconDrawData(
                context,
                DataCaptureViewQuadrilateralMapper(captureViewWrapper),
                elementsCache,
                highlightStyle
            )
        )
    }
}
