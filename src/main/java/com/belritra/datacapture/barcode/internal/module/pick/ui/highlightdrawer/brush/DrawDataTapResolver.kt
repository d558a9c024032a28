package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.HighlightPriorities
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.internal.sdk.common.geometry.center
import com.belritra.datacapture.core.internal.sdk.common.geometry.contains
import com.belritra.datacapture.core.internal.sdk.extensions.distanceSquared
import kotlin.math.max

/**
 * Resolves a tap location to the draw data it refers to, or null when the tap hits neither a
 * highlight nor a tap shape. It reads the map passed in, so later changes to that map are seen on
 * the next tap.
 */
internal class DrawDataTapResolver(
    private val drawDataMap: Map<TrackedBarcode, BrushDrawData>
) : Function1<Point, BrushDrawData?> {
    override fun invoke(location: Point): BrushDrawData? {
        // the data whose highlight contains the tap
        val drawDataHit: List<BrushDrawData> = drawDataMap.values.filter { drawData ->
            drawData.highlight.quadrilateral.contains(location)
        }

        return when {
            // if one or more objects have been hit, the one whose center is the nearest
            // to the tap is returned
            drawDataHit.isNotEmpty() -> nearestToTap(location, drawDataHit)
            // otherwise look for a tap inside the tap shape quadrilaterals
            else -> {
                val drawDataShapeHit: List<BrushDrawData> =
                    drawDataMap.values.filter { drawData ->
                        drawData.tapShape?.quadrilateral?.contains(location) == true
                    }

                // if some shape tapped exists,
                if (drawDataShapeHit.isNotEmpty()) {
                    var hasToPick = false
                    var hasIgnored = false
                    // highest priority among the states that are not ignored
                    var maxPriority = Float.MIN_VALUE
                    // highest priority among all states
                    var maxOverallPriority = Float.MIN_VALUE
                    // Priorities are gathered only over the entries whose tap shape contains the
                    // tap.
                    drawDataShapeHit.forEach { drawData ->
                        if (drawData.state == BarcodePickState.TO_PICK) {
                            hasToPick = true
                        }
                        if (drawData.state == BarcodePickState.IGNORE) {
                            hasIgnored = true
                        }
                        maxOverallPriority = max(
                            maxOverallPriority, HighlightPriorities.priorityOf(drawData.state)
                        )
                        if (drawData.state != BarcodePickState.IGNORE) {
                            maxPriority = max(
                                maxPriority, HighlightPriorities.priorityOf(drawData.state)
                            )
                        }
                    }
                    // With to-pick and ignored items both present, ignored items can never win,
                    // even if their priority is the highest.
                    val selectedPriority = when {
                        // if at least one to pick and one ignored exist, ignored states are skipped
                        hasToPick && hasIgnored -> maxPriority
                        // otherwise, all states are taken into account
                        else -> maxOverallPriority
                    }
                    // the nearest among all the data with the selected priority
                    drawDataShapeHit.filter { drawData ->
                        HighlightPriorities.priorityOf(drawData.state) == selectedPriority
                    }.let { highestPriority ->
                        nearestToTap(location, highestPriority)
                    }
                } else {
                    // otherwise, the tap doesn't refer to any available highlight in the view
                    null
                }
            }
        }
    }

    /**
     * Returns null only for an empty list. On equal distances the earlier element is kept, because
     * only a strictly shorter distance replaces it.
     */
    private fun nearestToTap(location: Point, listToCheck: List<BrushDrawData>): BrushDrawData? {
        // The accumulator starts as the first element and is never null, so the non-null assertion
        // holds.
        return listToCheck.reduceOrNull { nearestDrawData: BrushDrawData?, drawData: BrushDrawData ->
            // squared distances are enough because only their order matters
            val tapToNearestSquared = nearestDrawData!!.highlight.quadrilateral.center.distanceSquared(location)
            val tapToItemSquared = drawData.highlight.quadrilateral.center.distanceSquared(location)
            when (tapToNearestSquared > tapToItemSquared) {
                true -> drawData
                false -> nearestDrawData
            }
        }
    }
}
