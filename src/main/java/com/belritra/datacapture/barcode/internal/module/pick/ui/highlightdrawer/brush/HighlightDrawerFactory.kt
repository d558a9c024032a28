/*
 * Builds a brush highlight drawer view around a shared mutable map of draw data, a draw-data
 * factory and a touch dispatcher. The same map instance goes both to the tap resolver and to the
 * returned BrushDrawerView, so taps are resolved against whatever entries the view keeps there.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.CombinedDrawerExtensions
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.ElementsProvider
import com.belritra.datacapture.barcode.internal.module.ui.TouchEventDispatcher
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral

internal fun CombinedDrawerExtensions.create(
    container: BarcodePickBasicOverlay,
    onTrackTap: (TrackedObject) -> Unit,
    highlightStyle: BarcodePickViewHighlightStyle,
    quadrilateralMapper: (Quadrilateral) -> Quadrilateral,
    drawSettings: DrawSettings,
    elementsProvider: ElementsProvider,
    // by default no status icon is provided
    statusIconViewDrawerProvider: (FrameLayout) -> StatusIconDrawer? =
        NullStatusIconViewMapper
): BrushDrawerView {
    val factory = BrushDrawDataFactory(
        context = container.context,
        elementsProvider = elementsProvider,
        quadrilateralMapper,
        drawSettings = drawSettings
    )
    // Shared by reference with the resolver and the view; the resolver reads its values at each
    // tap rather than copying them up front.
    val drawDataMap = mutableMapOf<TrackedBarcode, BrushDrawData>()
    // The resolver picks the nearest matching entry, the hit tester accepts a tap only inside that
    // entry's tap shape, and the forwarder passes its tracked object to onTrackTap.
    val dispatcher = TouchEventDispatcher(
        tapResolver = DrawDataTapResolver(drawDataMap),
        hitTester = DrawDataHitTester,
        forwarder = DrawDataForwarder(onTrackTap),
    )
    val tapPaint = HighlightPaints.tapPaint
    val boundingBoxPaint = HighlightPaints.boundingBoxPaint
    return BrushDrawerView(
        container,
        highlightStyle,
        drawDataFactory = factory,
        drawSettings,
        dispatcher,
        drawDataMap,
        tapPaint,
        boundingBoxPaint,
        statusIconViewDrawerProvider
    )
}
