/*
 * Turns one tracked barcode, its pick state and the current highlight style into a BrushDrawData
 * that says how to draw it. The style elements for the barcode's data and state supply the icon
 * drawable and the brush. The tracked location goes through the injected quadrilateralMapper and
 * is then padded to make the visible shape, while the unpadded quadrilateral gives the bounding
 * box and the icon geometry. The highlight style picks both the drawer, with or without the
 * default icon layers, and the shape class. CustomView styles are rejected with
 * IllegalStateException.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.content.Context
import android.graphics.Color
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightGeometry
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.ShadowLayer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BrushElements
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.ElementsProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.toHighlightDrawer
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.internal.sdk.common.geometry.boundingBox
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class BrushDrawDataFactory(
    private val context: Context,
    private val elementsProvider: ElementsProvider,
    private val quadrilateralMapper: (Quadrilateral) -> Quadrilateral,
    private val drawSettings: DrawSettings
) : DrawDataFactory {

    fun createDrawData(
        track: TrackedObject,
        pickState: BarcodePickState,
        highlightStyle: BarcodePickViewHighlightStyle
    ): BrushDrawData {
        // The cast requires the provider to return BrushElements here; any other element type
        // fails with ClassCastException. No previous pick state is passed.
        val elements = elementsProvider.elementsFor(track.data, pickState, null) as BrushElements
        // A null drawable means the elements carry no icon. It later decides hasIcons and is
        // stored as the icon of the result.
        val drawable = elements.icon.createDrawable(context)

        // The location is mapped first, so all geometry below is in the mapper's output
        // coordinates.
        val originalQuadrilateral = quadrilateralMapper(track.locationIgnoringLicense)
        val realShapeQuadrilateral = QuadrilateralBrushTransform.transform(
            originalQuadrilateral,
            drawSettings.quadrilateralPadding
        )
        // The bounding box comes from the unpadded quadrilateral, so quadrilateralPadding does not
        // enlarge it.
        val boundingBox = originalQuadrilateral.boundingBox()

        // Icon geometry also starts from the unpadded quadrilateral and is padded separately by
        // highlightPadding, shaped by the style.
        val iconDrawable = HighlightGeometry.create(
            originalQuadrilateral,
            highlightStyle,
            drawSettings.highlightPadding
        )
        val brush = elements.brush

        // Dot styles draw with the two default layers, the 16 dp icon layer and then the 24 dp
        // badge layer; rectangular styles draw the brush alone.
        val drawer = when (highlightStyle) {
            is BarcodePickViewHighlightStyle.Dot,
            is BarcodePickViewHighlightStyle.DotWithIcons -> brush.toHighlightDrawer(defaultIconElements)
            is BarcodePickViewHighlightStyle.Rectangular,
            is BarcodePickViewHighlightStyle.RectangularWithIcons -> brush.toHighlightDrawer(emptyList())
            is BarcodePickViewHighlightStyle.CustomView -> throw IllegalStateException("Cannot create brush data for CustomView style")
        }

        val hasIcons = when (drawable) {
            null -> false
            else -> true
        }
        val shape = when (highlightStyle) {
            is BarcodePickViewHighlightStyle.Rectangular,
            is BarcodePickViewHighlightStyle.RectangularWithIcons -> QuadrilateralShape(
                realShapeQuadrilateral
            )
            is BarcodePickViewHighlightStyle.Dot,
            is BarcodePickViewHighlightStyle.DotWithIcons -> {
                // Worked case: Dot style, state UNKNOWN and a null drawable give IconDotBrush. The
                // same with a drawable, or with any state other than IGNORE or UNKNOWN, gives
                // DotBrush.
                val showTappableIcon = !hasIcons &&
                    (highlightStyle is BarcodePickViewHighlightStyle.Dot ||
                            highlightStyle is BarcodePickViewHighlightStyle.DotWithIcons) &&
                    (pickState == BarcodePickState.IGNORE || pickState == BarcodePickState.UNKNOWN)
                if (showTappableIcon) {
                    IconDotBrush(realShapeQuadrilateral)
                } else {
                    DotBrush(realShapeQuadrilateral)
                }
            }
            is BarcodePickViewHighlightStyle.CustomView -> throw IllegalStateException("Cannot create brush DrawData for CustomView style")
        }

        return BrushDrawData(
            drawer = drawer,
            shape = shape,
            iconDrawable = QuadrilateralShape(iconDrawable),
            boundingBox = QuadrilateralShape(boundingBox),
            pickState = pickState,
            trackedObject = track,
            icon = drawable
        )
    }

    /**
     * Sizes are converted from dp lazily, but defaultIconElements is built eagerly when the
     * companion initializes, which reads all six lazy values at that moment.
     */
    private companion object {
        private val iconWidth by lazy {
            pxFromDp(16.0f)
        }
        private val iconHeight by lazy {
            pxFromDp(16.0f)
        }
        private val iconColor by lazy { Color.WHITE }
        private val badgeWidth by lazy {
            pxFromDp(24.0f)
        }
        private val badgeHeight by lazy {
            pxFromDp(24.0f)
        }
        private val badgeColor by lazy { Color.parseColor("#F7485E") }
        private val defaultIconElements =
            listOf(
                ShadowLayer(iconWidth.toFloat(), iconHeight.toFloat(), iconColor),
                ShadowLayer(badgeWidth.toFloat(), badgeHeight.toFloat(), badgeColor)
            )
    }
}
