/*
 * Builds the status-icon drawer for the rectangular-with-icons highlight style, one for each
 * parent FrameLayout it is invoked with. Unlike the dot variant, it takes no context. It reads a
 * minimum highlight size from the view settings and passes that, with a rectangular quadrilateral
 * mapper over the capture view holder, to the rectangular draw data.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.StatusIconBehaviourFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.RectangularStatusIconDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickCachedElementsProvider
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings
import com.belritra.datacapture.core.common.geometry.Size2

internal class RectangularWithIconsViewFactory(
    private val iconBehaviour: StatusIconBehaviourFactory,
    private val highlightStyle: BarcodePickViewHighlightStyle.RectangularWithIcons,
    private val elementsCache: BarcodePickCachedElementsProvider,
    private val settings: BarcodePickViewSettings,
    private val captureViewWrapper: DataCaptureViewHolder
) : (FrameLayout) -> StatusIconDrawer {
    override fun invoke(parent: FrameLayout): StatusIconDrawer {
        // Settings are read at each invocation rather than at construction, so every drawer gets
        // the minimum width and height current when it is built.
        val minimumHighlightSizeInPixels = settings.run {
            Size2(
                minimumHighlightWidthPx,
                minimumHighlightHeightPx
            )
        }

        // The style is passed twice, once to derive the icon behaviour and once directly, and
        // every drawer made by this factory shares the same elements cache.
        return StatusIconDrawer(
            parent,
            iconBehaviour.createStyleBehaviour(highlightStyle),
            elementsCache,
            highlightStyle,
            RectangularStatusIconDrawData(
                RectangularQuadrilateralMapper(captureViewWrapper),
                minimumHighlightSizeInPixels
            )
        )
    }
}
