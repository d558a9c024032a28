/*
 * Renders pick highlights as Android views, one per tracked barcode identifier, on a pick overlay,
 * and adds per-identifier status icons and optional debug outlines. The drawer adds itself to the
 * overlay at full size. Each identifier gets its own FrameLayout container in that same overlay,
 * and the container holds the highlight view at the position and size that the draw data factory
 * computes. Three maps keyed by identifier (drawingData, viewContainers and statusIconViewDrawers)
 * describe one highlight together, and removeHighlight clears all three. Draw, update and count
 * calls do nothing until start or clearHighlights sets running, and stop removes the highlight
 * views and status icons.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.ExpansionState
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.FinishedCallback
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.HighlightElementsProvider
import com.belritra.datacapture.barcode.internal.module.ui.TouchEventHandler
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.internal.sdk.extensions.removeFromSuperview
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

/**
 * Also serves as a full-size touch surface: it is clickable and passes every touch to
 * touchEventHandler.
 */
internal class CustomViewHighlightDrawer(
    private val container: BarcodePickBasicOverlay,
    private val fitHighlightSize: Boolean,
    private val touchEventHandler: TouchEventHandler,
    private val highlightStyle: BarcodePickViewHighlightStyle.CustomView,
    private val drawSettings: DebugSettings,
    private val drawDataFactory: HighlightDrawDataFactory,
    private val cache: HighlightElementsProvider,
    private val statusIconViewDrawerProvider: (FrameLayout) -> StatusIconDrawer?,
    private val tapPaint: Paint,
    val drawingData: MutableMap<Int, HighlightDrawData>,
) : FrameLayout(container.context), BarcodePickDrawer {

    override fun isDrawing(): Boolean = false

    /**
     * Containers are added to the overlay as siblings of this drawer, so their elevation orders
     * them against it.
     */
    private val viewContainers: MutableMap<Int, FrameLayout> = mutableMapOf()
    /**
     * Holds containers that removeHighlight has emptied and detached; obtainViewContainer reuses
     * these before it creates new ones.
     */
    private val viewContainerCache = mutableListOf<FrameLayout>()
    val statusIconViewDrawers: MutableMap<Int, StatusIconDrawer> = mutableMapOf()

    /**
     * Gates drawObject, updateObject, setCount and debug drawing; start and clearHighlights set
     * it, and stop clears it.
     */
    private var running = false

    init {
        container.addView(this, LayoutParams(MATCH_PARENT, MATCH_PARENT))
        // 4dp is below the 5dp or 6dp that updateHighlight gives highlight containers, so
        // highlights draw over the debug outlines.
        this.elevation = pxFromDp(4f)

        // FrameLayout skips onDraw by default; this setting enables the debug outline drawing.
        this.setWillNotDraw(false)
        this.isClickable = true
    }

    /**
     * Unlike updateObject, this also passes the state to the identifier's status icon drawer,
     * which updateHighlight may have just created.
     */
    override fun drawObject(track: TrackedObject, pickState: BarcodePickState) {
        if (running) {
            updateHighlight(track, pickState)
            invalidate()
            statusIconViewDrawers[track.identifier]?.updateStatusIcon(track, pickState)
        }
    }

    override fun updateObject(track: TrackedObject, pickState: BarcodePickState) {
        if (!running) {
            return
        }
        updateHighlight(track, pickState)
        invalidate()
    }

    /**
     * The count argument is treated as a tracked identifier, and that identifier's highlight,
     * container and status icon are removed.
     */
    override fun setCount(count: Int) {
        if (running) {
            removeHighlight(count)
            invalidate()
            statusIconViewDrawers[count]?.removeStatusIcon()
        }
    }

    /**
     * Marks each status icon not ready and collapses expanded ones with the shared finished
     * callback; for icons that are not expanded, that callback is invoked at once instead.
     */
    override fun start() {
        running = true
        invalidate()

        statusIconViewDrawers.values.forEach {
            it.isReady = false
            it.viewHolder?.let { viewHolder ->
                val finishedCallback = FinishedCallback.instance
                if (viewHolder.expansionState == ExpansionState.Expanded) {
                    viewHolder.setExpansionState(ExpansionState.Collapsed, finishedCallback)
                } else {
                    finishedCallback()
                }
            }
        }
    }

    /**
     * Only the status icon drawers get the new style; the highlightStyle passed to the constructor
     * is still used for draw data.
     */
    override fun setStyle(highlightStyle: BarcodePickViewHighlightStyle) {
        for (value in statusIconViewDrawers.values) {
            value.highlightStyle = highlightStyle
        }
    }

    override fun setTrackedObjects(tracks: List<TrackedObject>) {
    }

    /**
     * Like start, this resumes drawing, but it marks every status icon ready and leaves expansion
     * states as they are.
     */
    override fun clearHighlights() {
        running = true
        invalidate()
        statusIconViewDrawers.forEach {
            it.value.isReady = true
        }
    }

    /**
     * Clears each highlight view's click listener, detaches the view, and removes every status
     * icon.
     */
    override fun stop() {
        running = false
        for (drawData in drawingData.values) {
            val view = drawData.view
            view.setOnClickListener(null)
            view.removeFromSuperview()
        }
        drawingData.clear()
        statusIconViewDrawers.forEach {
            it.value.removeStatusIcon()
        }
        statusIconViewDrawers.clear()

        statusIconViewDrawers.forEach {
            it.value.removeStatusIcon()
        }
    }

    /**
     * Strokes each highlight's shape path with tapPaint, but only while running and only when
     * debug info is enabled.
     */
    override fun onDraw(canvas: Canvas) {
        if (running && drawSettings.drawDebugInfo) {
            for (drawData in drawingData.values) {
                canvas.drawPath(drawData.shape.path, tapPaint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return touchEventHandler.handleTouchEvent(event)
    }

    private fun updateHighlight(trackedObject: TrackedObject, pickState: BarcodePickState) {
        // Objects without decoded data get no highlight.
        val data = trackedObject.data ?: return
        val existingDrawData = drawingData[trackedObject.identifier]
        // The element comes from the barcode data, the new pick state and the state last drawn;
        // the last state is null the first time an identifier is seen.
        val element = cache.getElement(data, pickState, existingDrawData?.pickState)

        // Keeps the old view when the provider returns none. If the provider returns a different
        // view, the old one goes through removeHighlight: for example, an identifier drawn as view
        // A that now maps to view B loses A, its container and its status icon, and B is then laid
        // out in a recycled container.
        val view = (if (existingDrawData == null) {
            element?.view
        } else if (element == null) {
            existingDrawData.view
        } else if (existingDrawData.view != element.view) {
            removeHighlight(trackedObject.identifier)
            element.view
        } else {
            element.view
        }) ?: return

        val drawData = drawDataFactory.createDrawData(view, trackedObject, pickState, highlightStyle)

        drawingData[trackedObject.identifier] = drawData

        // If the view sits in another parent, both the view and that parent are detached before
        // the view is placed in this identifier's container.
        val viewOldContainer = view.parent as? ViewGroup
        val viewContainer = obtainViewContainer(view.context, drawData.trackedObject.identifier)

        if (viewOldContainer != viewContainer) {
            view.removeFromSuperview()
            viewOldContainer?.removeFromSuperview()
        }

        // The container fills the overlay, so the rect origin becomes the view's position in
        // overlay coordinates.
        view.x = drawData.rect.origin.x.toFloat()
        view.y = drawData.rect.origin.y.toFloat()

        // Resize the view to match the highlight size
        val size = drawData.rect.size
        // toInt truncates, so a 120.8 by 40.3 rect gives a 120 by 40 pixel view; without fitting,
        // the view keeps its own measured size.
        val (width, height) = if (fitHighlightSize) {
            size.width.toInt() to size.height.toInt()
        } else {
            WRAP_CONTENT to WRAP_CONTENT
        }
        // Assigning the params back to the view makes it request a new layout with the new size.
        val layoutParams = view.layoutParams
        if (layoutParams != null) {
            layoutParams.height = height
            layoutParams.width = width
            view.layoutParams = layoutParams
        } else {
            view.layoutParams = ViewGroup.LayoutParams(width, height)
        }

        // TO_PICK containers get 6dp and all others get 5dp, so to-pick highlights draw above
        // picked ones where they overlap.
        viewContainers[drawData.trackedObject.identifier]?.apply {
            val aboveZ = when (drawData.pickState) {
                BarcodePickState.PICKED -> 5f
                BarcodePickState.TO_PICK -> 6f
                else -> 5f
            }
            elevation = pxFromDp(aboveZ)
        }

        // A view already in this container from an earlier update is not added again.
        if (view.parent == null) {
            viewContainer.addView(view)
        }

        val context = view.context
        val statusIconDrawer = statusIconViewDrawers[trackedObject.identifier]

        if (statusIconDrawer != null) {
            statusIconDrawer.updateStatusIcon(trackedObject, pickState)
        } else {
            // The provider receives the same container that holds the highlight view.
            val frameLayout = obtainViewContainer(context, trackedObject.identifier)
            // If the provider returns null, nothing is stored, so the next update tries again to
            // create a drawer.
            val newStatusIconDrawer = statusIconViewDrawerProvider(frameLayout)
            newStatusIconDrawer?.apply {
                this.viewHolderCallback = StatusIconTapPredicate(this@CustomViewHighlightDrawer)

                val statusIconElement = this.elementsProvider.getStatusIconElement(
                    data,
                    pickState,
                    this.viewHolder?.pickState
                )
                // An icon is created only when the provider returns an element that has a style.
                statusIconElement?.style?.let { style ->
                    this.createStatusIcon(
                        trackedObject,
                        style,
                        this.iconDataFactory.createDrawData(trackedObject, pickState, this.viewHolder?.pickState)
                    )
                }
                this.identifierCallback = CollapseOtherIconsAction(this@CustomViewHighlightDrawer)
                val identifier = trackedObject.identifier
                statusIconViewDrawers[identifier]?.removeStatusIcon()
                statusIconViewDrawers[identifier] = this
            }
        }
    }

    /**
     * Entries that are missing are skipped, so an unknown identifier changes nothing; the emptied
     * container goes back to viewContainerCache.
     */
    fun removeHighlight(identifier: Int) {
        drawingData.remove(identifier)?.let {
            it.view.setOnClickListener(null)
            it.view.removeFromSuperview()
        }
        viewContainers.remove(identifier)?.let {
            it.removeAllViews()
            it.removeFromSuperview()
            viewContainerCache.add(it)
        }

        statusIconViewDrawers[identifier]?.removeStatusIcon()
        statusIconViewDrawers.remove(identifier)
    }

    /**
     * Returns the identifier's container, or else registers a recycled or new one under it;
     * recycled containers were detached by removeHighlight and are added back to the overlay at
     * full size.
     */
    private fun obtainViewContainer(context: Context, identifier: Int): FrameLayout {
        return viewContainers[identifier] ?: run {
            val frameLayout = viewContainerCache.removeFirstOrNull() ?: FrameLayout(context)
            this.viewContainers[identifier] = frameLayout
            if (frameLayout.parent == null) {
                this.container.addView(frameLayout, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            }
            frameLayout
        }
    }
}
