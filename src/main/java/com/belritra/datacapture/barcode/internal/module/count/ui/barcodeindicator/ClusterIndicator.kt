/*
 * Lays out one cluster's indicator views along a direction vector around a center point. The views
 * list is indexed by position in the cluster, and getOrCreateView grows it by appending views that
 * a caller-supplied factory builds and the controller's container holds. The companion helpers
 * compute the shared scale and each view's position from the cluster spacing and the number of
 * views.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.internal.sdk.common.geometry.Vector
import com.belritra.datacapture.core.internal.sdk.extensions.plus

internal class ClusterIndicator(
    val controller: IndicatorLayerController,
    var center: Point,
    var spacing: Float,
    var normalizedVector: Vector,
    val clusterIndicatorInfo: ClusterIndicatorInfo
) {

    /**
     * The index of each view is its offset in the cluster, and callers trim the list from the end.
     */
    val views = mutableListOf<IndicatorItem>()

    // reuses the view at the given offset or creates, attaches and appends a new one
    fun getOrCreateView(
        offsetInCluster: Int,
        factory: () -> IndicatorItem
    ) = views.getOrNull(offsetInCluster)
        ?: factory().also {
            // The new view is appended, so its index matches offsetInCluster only when offsets are
            // requested in order from 0 upwards.
            controller.container.addView(it)
            views.add(it)

            // The initial visibility depends on the controller's animated flag: animated shows the
            // indicator without its count, and otherwise the arrow is shown and the status is
            // hidden.
            if (controller.animated) {
                it.setCountVisible(visible = false)
                it.setIndicatorVisible(visible = true)
            } else {
                IndicatorItem.setArrowVisible(it.arrowView, visible = true)
                it.statusView.hideStatus(animated = true)
            }
        }

    companion object {
        /**
         * Example: when spacing equals diameter times visibleCount the result is 1.2, clamped to
         * 1.0, and when spacing is a quarter of that it is 0.3, raised to 0.5.
         */
        fun calculateScale(spacing: Float, visibleCount: Int): Float {
            val maxSeparation = BarcodeIndicatorDefaults.diameter * visibleCount
            return (spacing / maxSeparation * 1.2f).coerceIn(0.5f, 1.0f)
        }

        // spreads the indicators of a cluster along its vector, centered on the cluster center
        fun calculatePosition(
            offsetInCluster: Int,
            center: Point,
            spacing: Float,
            count: Int,
            vector: Vector
        ): Point {
            // With count 3 the factors for offsets 0, 1 and 2 are -1, 0 and 1 diameters times
            // spacing; with count 2 they are -0.5 and 0.5, so the views sit symmetric about the
            // center.
            val offsetFromCenter =
                BarcodeIndicatorDefaults.diameter * (-count / 2f + offsetInCluster + 0.5f) * spacing
            val offset = Point(vector.dx * offsetFromCenter, vector.dy * offsetFromCenter)
            return center + offset
        }
    }

}
