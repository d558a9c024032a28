/*
 * Forwards each BarcodePickDrawer call to every drawer in the list, in list order, so several
 * highlight drawers behave as one. Only isDrawing returns a value, which is true as soon as any
 * drawer reports drawing. With an empty list every call does nothing and isDrawing is false.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.combined

import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

internal class CompositeHighlightDrawer(
    private val drawers: List<BarcodePickDrawer>,
) : BarcodePickDrawer {

    override fun updateObject(track: TrackedObject, pickState: BarcodePickState) {
        drawers.forEach { it.updateObject(track, pickState) }
    }

    override fun drawObject(track: TrackedObject, pickState: BarcodePickState) {
        drawers.forEach { it.drawObject(track, pickState) }
    }

    override fun start() {
        drawers.forEach { it.start() }
    }

    override fun stop() {
        drawers.forEach { it.stop() }
    }

    override fun clearHighlights() = drawers.forEach { it.clearHighlights() }

    override fun setCount(count: Int) {
        drawers.forEach { it.setCount(count) }
    }

    override fun setTrackedObjects(tracks: List<TrackedObject>) {
        drawers.forEach { it.setTrackedObjects(tracks) }
    }

    override fun setStyle(highlightStyle: BarcodePickViewHighlightStyle) {
        drawers.forEach { it.setStyle(highlightStyle) }
    }

    /**
     * any stops at the first drawer that returns true, so later drawers are not asked in that
     * case.
     */
    override fun isDrawing() = drawers.any { it.isDrawing() }
}
