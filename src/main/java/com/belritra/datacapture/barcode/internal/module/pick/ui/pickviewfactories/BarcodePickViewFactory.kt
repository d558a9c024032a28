/*
 * Assembles a BarcodePickView and all its collaborators from the caller's pick, settings, camera
 * settings, highlight style and brush provider. The overlay, the data capture view holder and the
 * elements provider are each built once and shared, so the highlight drawer, the filtered drawer
 * and the view receive the same instances. The two drawers are merged into one composite drawer.
 * Button placements and a guidance holder are then built from the parent view's context, and
 * everything is passed to the view's constructor.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.pick.capture.CameraSettingsHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.DrawSettings
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.HighlightDrawerFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.combined.CompositeHighlightDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.filtered.FilteredDrawerFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.filtered.FilteredSettings
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.brushprovider.BrushProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.ElementsProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.EmptyPickIconProvider
import com.belritra.datacapture.barcode.internal.module.ui.exitbutton.ExitButtonFactory
import com.belritra.datacapture.barcode.internal.module.ui.exitbutton.ExitButtonPlacement
import com.belritra.datacapture.barcode.internal.module.ui.exitbutton.ExitButtonPositioner
import com.belritra.datacapture.barcode.internal.module.ui.shutterbutton.ShutterButtonFactory
import com.belritra.datacapture.barcode.internal.module.ui.shutterbutton.ShutterButtonPlacement
import com.belritra.datacapture.barcode.internal.module.pick.ui.guidances.GuidanceViewFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.guidances.GuidanceViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.shutterbutton.ShutterButtonPositioner
import com.belritra.datacapture.barcode.internal.sdk.pick.ui.BarcodePickViewSettingsDefaults
import com.belritra.datacapture.barcode.pick.capture.BarcodePick
import com.belritra.datacapture.barcode.pick.ui.BarcodePickView
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings
import com.belritra.datacapture.core.capture.DataCaptureContext
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp
import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.CameraSettings

internal abstract class BarcodePickViewFactory {

    companion object {

        @JvmStatic
        @Suppress("LongParameterList")
        fun createPickView(
            parentView: ViewGroup,
            context: DataCaptureContext,
            pick: BarcodePick,
            settings: BarcodePickViewSettings,
            cameraSettings: CameraSettings,
            highlightStyle: BarcodePickViewHighlightStyle,
            highlightProvider: BrushProvider
        ): BarcodePickView {
            // The parent view's Android context is used for the overlay, the view holder, the
            // loading view factory and the view itself. The button and guidance factories read
            // parentView.context again, which is the same object.
            val appContext = parentView.context

            val overlay = BarcodePickBasicOverlay(appContext, pick, settings)
            val dataCaptureViewWrapper = PickViewUtils.createDataCaptureViewHolder(appContext, settings)
            // Icons come from EmptyPickIconProvider, so every state gets DefaultIcon for both
            // icons, and only the brushes vary through the caller's highlightProvider.
            val elementsProvider = ElementsProvider(iconProvider = EmptyPickIconProvider, brushProvider = highlightProvider)
            // The camera position is fixed to world facing, and only the settings come from the
            // caller.
            val cameraSettingsHolder = CameraSettingsHolder(CameraPosition.WORLD_FACING, cameraSettings)

            // tapCallback forwards each tapped tracked object to pick._onTrackedObjectTap.
            // DrawSettings takes, in order, the debug flag, the tap area, the max and min icon
            // sizes and the icon padding (these three through pxFromDp), and then the minimum
            // highlight size. For example, a factor of 2 with a 40x30 px minimum highlight gives
            // an 80x60 px tap area.
            val highlightDrawer = HighlightDrawerFactory.create(
                overlay = overlay,
                tapCallback = PickTapCallback(pick),
                highlightStyle = highlightStyle,
                touchCallback = DataCaptureViewTapCallback(dataCaptureViewWrapper),
                drawSettings = DrawSettings(
                    settings.drawDebugInfo,
                    // Tap area is the minimum highlight size scaled by the default factor
                    Size2(
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor * settings.minimumHighlightWidthPx,
                        BarcodePickViewSettingsDefaults.highlightSizeToTapAreaFactor * settings.minimumHighlightHeightPx
                    ),
                    settings.maxIconSize().pxFromDp(),
                    settings.minIconSize().pxFromDp(),
                    BarcodePickViewSettingsDefaults.iconPadding.pxFromDp(),
                    Size2(
                        settings.minimumHighlightWidthPx,
                        settings.minimumHighlightHeightPx
                    )
                ),
                elementsProvider = elementsProvider
            )

            // The filtered drawer shares the overlay and the view holder with the highlight
            // drawer. It uses the same minimum highlight size, plus the caller's filter highlight
            // settings.
            val filteredHighlightDrawer = FilteredDrawerFactory.create(
                overlay,
                DataCaptureViewHolderAdapter(dataCaptureViewWrapper),
                FilteredSettings(
                    Size2(
                        settings.minimumHighlightWidthPx,
                        settings.minimumHighlightHeightPx
                    ),
                    settings.filterHighlightSettings
                )
            )

            // Both drawers go into one composite, with the highlight drawer listed first, so the
            // view holds a single drawer object.
            val highlightDrawers = listOf<BarcodePickDrawer>(highlightDrawer, filteredHighlightDrawer)
            val highlightDrawerComposite = CompositeHighlightDrawer(highlightDrawers)

            // The shutter button is offset by settings.uiButtonsOffset, while the exit button
            // positioner takes no settings.
            val shutterButtonPlacement = ShutterButtonPlacement(
                ShutterButtonFactory(parentView.context),
                ShutterButtonPositioner(settings.uiButtonsOffset)
            )

            val exitButtonPlacement = ExitButtonPlacement(
                ExitButtonFactory(parentView.context),
                ExitButtonPositioner()
            )

            val guidanceViewHolder = GuidanceViewHolder(
                parentView.context,
                PickViewUtils.createLoadingViewFactory(appContext, settings),
                GuidanceViewFactory(parentView.context)
            )

            // Argument order must match the BarcodePickView constructor. The elements provider and
            // overlay passed here are the same instances the drawers use.
            return BarcodePickView(
                appContext,
                parentView,
                context,
                pick,
                settings,
                cameraSettingsHolder,
                elementsProvider,
                highlightDrawerComposite,
                dataCaptureViewWrapper,
                shutterButtonPlacement,
                exitButtonPlacement,
                guidanceViewHolder,
                overlay
            )
        }
    }
}
