/*
 * Draws brush highlights for tracked barcodes as child views of a full-size layer added to the
 * overlay, with one view holder per tracking id and, optionally, a paired status icon drawer.
 * drawObject and updateObject build data through the BrushDrawDataFactory, store it in the shared
 * drawingData map and bind it to a new, pooled or existing holder. setCount tears all of this down
 * for one id and returns the holder to the pool, while stop clears everything. start,
 * clearHighlights and setStyle only adjust the registered status icons. Touches are forwarded to
 * the touch dispatcher.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.graphics.Paint
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder.BrushViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder.DefaultBrushViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.ExpansionState
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.FinishedCallback
import com.belritra.datacapture.barcode.internal.module.ui.TouchEventDispatcher
import com.belritra.datacapture.barcode.internal.module.ui.TouchEventHandler
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.internal.sdk.common.geometry.contains
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

class BrushDrawerView(
    container: BarcodePickBasicOverlay,
    private var highlightStyle: BarcodePickViewHighlightStyle,
    private val drawDataFactory: DrawDataFactory,
    private val drawSettings: DrawSettings,
    private val touchEventHandler: TouchEventHandler,
    private val drawingData: MutableMap<Int, BrushDrawData>,
    private val tapPaint: Paint,
    private val boundingBoxPaint: Paint,
    private val statusIconViewDrawerProvider: (FrameLayout) -> StatusIconDrawer?
) : FrameLayout(container.context),
    BarcodePickDrawer {

    /**
     * Holders of removed tracks, reused before a new DefaultBrushViewHolder is built; emptied by
     * stop.
     */
    private val viewCachePool = mutableListOf<BrushViewHolder>()
    /**
     * Maps each tracking id to the holder currently attached as a child; presence here means the
     * id already has a view.
     */
    private val brushViewMap = hashMapOf<Int, BrushViewHolder>()
    /**
     * Insertion-ordered status icon drawers by tracking id; only ids whose provider returned a
     * drawer appear.
     */
    private val statusIconViewDrawers = linkedMapOf<Int, StatusIconDrawer>()

    init {
        container.addView(this, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // The 4 dp elevation raises this layer above siblings with lower elevation, and
        // clickability lets it receive touch events; accessibility is turned off for it.
        elevation = pxFromDp(4.0f).toFloat()
        isClickable = true

        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Requires the handler to be a TouchEventDispatcher; its result decides whether the event
        // counts as consumed.
        return (touchEventHandler as TouchEventDispatcher).dispatch(event)
    }

    override fun drawObject(track: TrackedObject, pickState: BarcodePickState) {
        // The factory must be a BrushDrawDataFactory. The current highlightStyle is used, so a
        // style set through setStyle shows on the next call here.
        val data = (drawDataFactory as BrushDrawDataFactory).createDrawData(track, pickState, highlightStyle)
        // drawingData is shared with whoever built this view and is read by
        // shouldAllowStatusIconTap; the entry is replaced on every redraw.
        drawingData[track.identifier] = data
        if (brushViewMap[track.identifier] == null) {
            addBrushView(track, data)
        } else {
            brushViewMap[track.identifier]?.bindDrawData(data)
        }
        // Only drawers that are already registered are updated; a newly added view got its status
        // icon inside addBrushView.
        statusIconViewDrawers[track.identifier]?.updateStatusIcon(track, pickState)
    }

    override fun updateObject(track: TrackedObject, pickState: BarcodePickState) {
        // Both branches rebuild and store the data. The else branch skips the status icon update
        // because addBrushView creates the icon itself.
        if (brushViewMap.containsKey(track.identifier)) {
            drawObject(track, pickState)
        } else {
            val data = (drawDataFactory as BrushDrawDataFactory).createDrawData(track, pickState, highlightStyle)
            drawingData[track.identifier] = data

            addBrushView(track, data)
        }
    }

    override fun setCount(trackingId: Int) {
        // The status icon is removed first, then the brush view is detached and pooled, then its
        // draw data is dropped; an unknown id changes nothing.
        statusIconViewDrawers.remove(trackingId)?.removeStatusIcon()
        brushViewMap.remove(trackingId)?.also { brushViewHolder ->
            removeView(brushViewHolder.containerView)
            viewCachePool.add(brushViewHolder)
        }
        drawingData.remove(trackingId)
    }

    override fun stop() {
        brushViewMap.forEach { (_, value) ->
            removeView(value.containerView)
        }
        statusIconViewDrawers.forEach { (_, value) ->
            value.removeStatusIcon()
        }
        // Views are detached before the pool is cleared, so after a stop the old holders are
        // dropped instead of reused.
        viewCachePool.clear()
        drawingData.clear()
        brushViewMap.clear()
        statusIconViewDrawers.clear()
    }

    override fun start() {
        // Every status icon is marked not ready and, if expanded, animated to collapsed; drawers
        // without a view holder only get the ready flag.
        statusIconViewDrawers.values.forEach { view ->
            view.isReady = false
            view.viewHolder?.let { viewHolder ->
                val finishedCallback = FinishedCallback
                if (viewHolder.expansionState == ExpansionState.Expanded) {
                    viewHolder.animateTo(
                        newState = ExpansionState.Collapsed,
                        finished = finishedCallback
                    )
                } else {
                    finishedCallback()
                }
            }
        }
    }

    override fun clearHighlights() {
        // Only marks status icons ready again; brush views and draw data stay in place.
        statusIconViewDrawers.values.forEach { view ->
            view.isReady = true
        }
    }

    override fun setStyle(highlightStyle: BarcodePickViewHighlightStyle) {
        // Existing brushes keep their old shape until they are redrawn, while status icon drawers
        // take the new style at once.
        this.highlightStyle = highlightStyle
        statusIconViewDrawers.values.forEach { view ->
            view.highlightStyle = highlightStyle
        }
    }

    private fun addBrushView(trackedObject: TrackedObject, data: BrushDrawData) {
        // A pooled holder keeps its old data until bindDrawData below; initialDrawData only
        // applies to a freshly built holder.
        val brushViewHolder =
            (viewCachePool.removeFirstOrNull()
                ?: DefaultBrushViewHolder(
                    container = this,
                    initialDrawData = data,
                    drawSettings = drawSettings,
                    tapPaint = tapPaint,
                    boundingBoxPaint = boundingBoxPaint
                ))
        addView(
            brushViewHolder.containerView,
            ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        )
        brushViewHolder.bindDrawData(data)
        brushViewMap[trackedObject.identifier] = brushViewHolder

        // A null drawer from the provider, as NullStatusIconViewMapper returns, leaves this track
        // without a status icon.
        statusIconViewDrawerProvider(brushViewHolder.containerView)?.let { view ->
            view.viewHolderCallback = ::shouldAllowStatusIconTap

            val pickState = data.pickState
            // The previous state is read from the drawer's existing view holder and is null when
            // there is none.
            val previousPickState = view.viewHolder?.pickState
            val styleElement =
                view.elementsCache.elementsFor(
                    trackedObject.data,
                    pickState,
                    previousPickState
                )
            // No icon is created when the elements lack a statusIconStyle, but the drawer is still
            // registered below.
            styleElement?.statusIconStyle?.also {
                view.createStatusIcon(
                    trackedObject,
                    it,
                    view.drawDataFactory.createDrawData(trackedObject, pickState, previousPickState)
                )
            }
            // When called with a tracking id, every other registered drawer whose holder is
            // expanded animates to collapsed, and the others get the finished callback at once.
            view.identifierCallback = { trackingId ->
                statusIconViewDrawers.forEach { (id, view) ->
                    if (id != trackingId) {
                        view.viewHolder?.let { viewHolder ->
                            val finished = FinishedCallback
                            if (viewHolder.expansionState == ExpansionState.Expanded) {
                                viewHolder.animateTo(
                                    newState = ExpansionState.Collapsed,
                                    finished = finished
                                )
                            } else {
                                finished()
                            }
                        }
                    }
                }
            }
            statusIconViewDrawers[trackedObject.identifier] = view
        }
    }

    // A tap on a status icon is rejected when a brush registered after the tapped one covers the point.
    private fun shouldAllowStatusIconTap(point: Point, tappedTrackingId: Int): Boolean {
        // Relies on drawingData's iteration order: ids before the tapped one are skipped, and ids
        // after it veto the tap if their shape contains the point. Example: with keys 3, 7, 9 and
        // a tap on 7, the tap is rejected when the point lies inside 9's shape and allowed when it
        // lies only inside 3's. An id missing from drawingData is always allowed.
        var tappedFound = false
        for (trackingId in drawingData.keys) {
            if (trackingId == tappedTrackingId) {
                tappedFound = true
                continue
            }
            if (!tappedFound) continue
            // Ids with no data are skipped.
            val quadrilateral = drawingData[trackingId]?.shape?.quadrilateral ?: continue
            if (point in quadrilateral) return false
        }
        return true
    }

    override fun isDrawing(): Boolean {
        // Always false for this drawer.
        return false
    }

    override fun setTrackedObjects(tracks: MutableList<TrackedObject>) {
        // No-op for the brush drawer
    }
}
