/*
 * Builds the StatusIconDrawer for a given container when a custom view highlight style is in use.
 * The behaviour yields a style behaviour for the custom view. The custom view's fitViewsToBarcode
 * flag chooses how positions are computed: either fitted to the barcode with a minimum size, or
 * taken from the cached highlight elements. The same elements cache then backs the drawer's style
 * element lookup.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.DefaultStatusIconBehaviour
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.StatusIconBehaviour
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.ElementsDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.FitToBarcodeDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickElementsCache
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickStyleElement
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickStyleElementProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.HighlightElementsProvider
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings
import com.belritra.datacapture.core.common.geometry.Size2

internal class StatusIconViewFactory(
    private val statusIconBehaviour: StatusIconBehaviour,
    private val customView: BarcodePickViewHighlightStyle.CustomView,
    private val elementsCache: BarcodePickElementsCache,
    private val settings: BarcodePickViewSettings,
    private val dataCaptureViewWrapper: DataCaptureViewHolder
) : (FrameLayout) -> StatusIconDrawer {
    /**
     * The behaviour must be a DefaultStatusIconBehaviour, because any other implementation makes
     * this cast throw ClassCastException.
     */
    override fun invoke(statusIconContainer: FrameLayout): StatusIconDrawer {
        val styleBehaviour =
            (statusIconBehaviour as DefaultStatusIconBehaviour).createStyleBehaviour(customView)

        // With fitting on, FitToBarcodeDrawData gets the minimum highlight size and a fit mapper.
        // Otherwise ElementsDrawData reads from the cache, which must then implement
        // HighlightElementsProvider.
        val drawData = if (customView.fitViewsToBarcode) {
            FitToBarcodeDrawData(
                Size2(
                    settings.minimumHighlightWidthPx,
                    settings.minimumHighlightHeightPx
                ),
                FitQuadrilateralMapper(dataCaptureViewWrapper)
            )
        } else {
            ElementsDrawData(
                elementsCache as HighlightElementsProvider,
                ElementsQuadrilateralMapper(dataCaptureViewWrapper)
            )
        }

        // The cache is cast to the style element provider interface. Because generic arguments are
        // erased, only the interface itself is checked at run time.
        return StatusIconDrawer(
            statusIconContainer,
            styleBehaviour,
            elementsCache as BarcodePickStyleElementProvider<BarcodePickStyleElement?>,
            customView,
            drawData
        )
    }
}
