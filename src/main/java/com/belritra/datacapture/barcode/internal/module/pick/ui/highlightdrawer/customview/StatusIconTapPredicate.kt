package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.contains

/**
 * Returns true if the status icon of the given tracked object may be tapped at the given point,
 * i.e. no drawing data entry that comes after it in the drawing order contains the point.
 */
internal class StatusIconTapPredicate(
    private val drawer: CustomViewHighlightDrawer,
) : (Point, Int) -> Boolean {

    override fun invoke(point: Point, id: Int): Boolean {
        // If the id is not a key, indexOf gives -1, so any entry whose rect contains the point
        // blocks the tap.
        val trackedObjectIndex = drawer.drawingData.keys.indexOf(id)
        // Keys and values are walked in the same map order, so an entry's index here matches its
        // position in keys.
        val iconsOnTop = drawer.drawingData.values.filterIndexed { index, drawingData ->
            index > trackedObjectIndex && drawingData.rect.contains(point)
        }
        return iconsOnTop.isEmpty()
    }
}
