/*
 * Chooses where a popover sits next to an indicator inside a container and returns its origin and
 * orientation. computePlacement tests four placements: vertical below, vertical above, horizontal
 * right and horizontal left. Each needs room on its own axis plus room to center the popover
 * across the other axis. It then calls one of the changeTo methods, which write orientation,
 * origin and placement into the fields, and those fields are read into the PopoverLayout.
 * Placement persists between calls, so the previous result sets the order of preference and keeps
 * the popover on its side while that side fits. containerSize must be set before computing.
 */
package com.belritra.datacapture.barcode.internal.module.ui.popover

import android.util.Size

internal class PopoverPlacer : PopoverLayoutStrategy {

    var orientation: PopoverOrientation = PopoverOrientation.VERTICAL
    /**
     * Kept between calls; it decides the order in which computePlacement tries the placements.
     */
    var placement = PopoverPlacementType.VERTICAL_BELOW
    var originX: Int = 0
    var originY: Int = 0
    /**
     * Every room check against the right or bottom edge compares with this size.
     */
    var containerSize: Size = Size(0, 0)

    override fun computePlacement(
        indicatorData: PopoverIndicatorData,
        popoverSizes: PopoverSizes
    ): PopoverLayout {
        // Room above: y must exceed the popover height plus the indicator height plus the margin.
        // For example, a popover 300 tall and an indicator height of 40 need y > 340 + margin.
        val hasEnoughSpaceAboveVertically =
            indicatorData.y > popoverSizes.verticalSize.height + indicatorData.height + PopoverIndicatorData.margin
        // Room below mirrors this against the bottom edge. In a container 2000 tall, the same
        // sizes need y < 1660 - margin.
        val hasEnoughSpaceBelowVertically =
            indicatorData.y < containerSize.height - (popoverSizes.verticalSize.height + indicatorData.height + PopoverIndicatorData.margin)
        // The popover origin is shifted left by centerOffsetX to center it on x, so x must leave
        // that offset free on both sides. The margin plays no part here.
        val hasEnoughSpaceLeftForCorrectCenterVertically =
            indicatorData.x > popoverSizes.verticalSize.centerOffsetX()
        val hasEnoughSpaceRightForCorrectCenterVertically =
            indicatorData.x < containerSize.width - popoverSizes.verticalSize.centerOffsetX()
        val hasEnoughSpaceHorizontallyForCenter =
            hasEnoughSpaceLeftForCorrectCenterVertically && hasEnoughSpaceRightForCorrectCenterVertically
        // Horizontal room counts the popover width, the margin and the indicator width on the
        // chosen side.
        val hasEnoughSpaceLeftHorizontally =
            indicatorData.x > popoverSizes.horizontalSize.width + PopoverIndicatorData.margin + indicatorData.width
        val hasEnoughSpaceRightHorizontally =
            indicatorData.x < containerSize.width - (popoverSizes.horizontalSize.width + PopoverIndicatorData.margin + indicatorData.width)
        val hasEnoughSpaceAboveForCorrectCenterHorizontally =
            indicatorData.y > popoverSizes.horizontalSize.centerOffsetY()
        val hasEnoughSpaceBelowForCorrectCenterHorizontally =
            indicatorData.y < containerSize.height - popoverSizes.horizontalSize.centerOffsetY()
        val hasEnoughSpaceVerticallyForCenter =
            hasEnoughSpaceAboveForCorrectCenterHorizontally && hasEnoughSpaceBelowForCorrectCenterHorizontally

        // A placement qualifies only if its own axis has room and the popover can be centered on
        // the other axis.
        val verticalBelowCandidate =
            hasEnoughSpaceBelowVertically && hasEnoughSpaceHorizontallyForCenter
        val verticalAboveCandidate =
            hasEnoughSpaceAboveVertically && hasEnoughSpaceHorizontallyForCenter
        val horizontalLeftCandidate =
            hasEnoughSpaceLeftHorizontally && hasEnoughSpaceVerticallyForCenter
        val horizontalRightCandidate =
            hasEnoughSpaceRightHorizontally && hasEnoughSpaceVerticallyForCenter

        // Pick the first placement that fits, in an order depending on the current placement
        when (placement) {
            // Each branch yields a bound reference to a changeTo method, which the trailing invoke
            // runs with the same arguments. From a vertical placement, the current side is tried
            // first, then the opposite vertical side, then right before left. When nothing fits,
            // the current placement is kept.
            PopoverPlacementType.VERTICAL_BELOW ->
                when {
                    verticalBelowCandidate -> {
                        ::changeToVerticalBelow
                    }
                    // For example, with the indicator at y 1800 in a container 2000 tall and a
                    // popover 300 tall, below fails and above fits. placement becomes
                    // VERTICAL_ABOVE, so the next call tries above first.
                    verticalAboveCandidate -> {
                        ::changeToVerticalAbove
                    }
                    horizontalRightCandidate -> {
                        ::changeToHorizontalRight
                    }
                    horizontalLeftCandidate -> {
                        ::changeToHorizontalLeft
                    }
                    else -> {
                        ::changeToVerticalBelow
                    }
                }
            PopoverPlacementType.VERTICAL_ABOVE ->
                when {
                    verticalAboveCandidate -> {
                        ::changeToVerticalAbove
                    }
                    verticalBelowCandidate -> {
                        ::changeToVerticalBelow
                    }
                    horizontalRightCandidate -> {
                        ::changeToHorizontalRight
                    }
                    horizontalLeftCandidate -> {
                        ::changeToHorizontalLeft
                    }
                    else -> {
                        ::changeToVerticalAbove
                    }
                }
            // From a horizontal placement, both vertical placements still come first, below before
            // above. The current horizontal side is preferred over the other side and is also the
            // fallback.
            PopoverPlacementType.HORIZONTAL_RIGHT ->
                when {
                    verticalBelowCandidate -> {
                        ::changeToVerticalBelow
                    }
                    verticalAboveCandidate -> {
                        ::changeToVerticalAbove
                    }
                    horizontalRightCandidate -> {
                        ::changeToHorizontalRight
                    }
                    horizontalLeftCandidate -> {
                        ::changeToHorizontalLeft
                    }
                    else -> {
                        ::changeToHorizontalRight
                    }
                }
            PopoverPlacementType.HORIZONTAL_LEFT ->
                when {
                    verticalBelowCandidate -> {
                        ::changeToVerticalBelow
                    }
                    verticalAboveCandidate -> {
                        ::changeToVerticalAbove
                    }
                    horizontalLeftCandidate -> {
                        ::changeToHorizontalLeft
                    }
                    horizontalRightCandidate -> {
                        ::changeToHorizontalRight
                    }
                    else -> {
                        ::changeToHorizontalLeft
                    }
                }
        }.invoke(indicatorData, popoverSizes)
        // Tests the indicator, not the popover. It counts as inside unless it lies beyond an edge
        // by more than its own width or height, as when x + width < 0.
        val popoverInsideContainer =
            indicatorData.x + indicatorData.width >= 0 &&
            indicatorData.y + indicatorData.height >= 0 &&
            indicatorData.x - indicatorData.width <= containerSize.width &&
            indicatorData.y - indicatorData.height <= containerSize.height

        // The fourth argument is true when that test fails. Orientation and origin come from the
        // fields the chosen method has just written.
        return PopoverLayout(
            orientation,
            originX,
            originY,
            !popoverInsideContainer
        )
    }

    /**
     * The origin is right of x by the indicator width and offset up from y by centerOffsetY. No
     * margin is added to the origin.
     */
    fun changeToHorizontalRight(
        indicatorData: PopoverIndicatorData,
        popoverSizes: PopoverSizes
    ) {
        orientation = PopoverOrientation.HORIZONTAL
        originX = indicatorData.x + indicatorData.width
        originY = indicatorData.y - popoverSizes.horizontalSize.centerOffsetY()
        placement = PopoverPlacementType.HORIZONTAL_RIGHT
    }

    /**
     * For example, y 1800, indicator height 40 and popover height 300 give originY 1460.
     */
    fun changeToVerticalAbove(
        indicatorData: PopoverIndicatorData,
        popoverSizes: PopoverSizes
    ) {
        orientation = PopoverOrientation.VERTICAL
        originX = indicatorData.x - popoverSizes.verticalSize.centerOffsetX()
        originY = indicatorData.y - indicatorData.height - popoverSizes.verticalSize.height
        placement = PopoverPlacementType.VERTICAL_ABOVE
    }

    /**
     * For example, y 1800 and indicator height 40 give originY 1840.
     */
    fun changeToVerticalBelow(
        indicatorData: PopoverIndicatorData,
        popoverSizes: PopoverSizes
    ) {
        orientation = PopoverOrientation.VERTICAL
        originX = indicatorData.x - popoverSizes.verticalSize.centerOffsetX()
        originY = indicatorData.y + indicatorData.height
        placement = PopoverPlacementType.VERTICAL_BELOW
    }

    /**
     * The origin is left of x by the indicator width plus the popover width.
     */
    fun changeToHorizontalLeft(
        indicatorData: PopoverIndicatorData,
        popoverSizes: PopoverSizes
    ) {
        orientation = PopoverOrientation.HORIZONTAL
        originX = indicatorData.x - indicatorData.width - popoverSizes.horizontalSize.width
        originY = indicatorData.y - popoverSizes.horizontalSize.centerOffsetY()
        placement = PopoverPlacementType.HORIZONTAL_LEFT
    }
}
