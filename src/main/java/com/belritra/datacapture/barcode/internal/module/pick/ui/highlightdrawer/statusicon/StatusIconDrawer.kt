/*
 * Keeps at most one status icon view inside the container for one tracked barcode and creates,
 * refreshes or removes it as pick states arrive. `updateStatusIcon` is the entry point: it builds
 * draw data, asks the elements cache for a status icon style, and then chooses between
 * `createStatusIcon`, `setupViewHolderForTrackedObjectLocation` and `removeStatusIcon`. The view
 * holder's `drawData` and `previousPickState` carry the state between updates. A tap on the icon
 * toggles it between collapsed and expanded, with `isAnimating` blocking overlapping animations.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon

import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.updateLayoutParams
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.behaviour.StatusIconBehaviour
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.BarcodePickStatusIconDrawData
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.StatusIconDrawDataFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.BarcodePickStatusIconViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.ExpansionState
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.StatusIconViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickElementsCache
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickElementsProvider
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickStatusIconStyle
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.internal.sdk.ui.icon.getDrawable
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

class StatusIconDrawer(
    private val container: FrameLayout,
    private val styleBehaviour: StatusIconBehaviour,
    cache: BarcodePickElementsCache,
    var highlightStyle: BarcodePickViewHighlightStyle,
    val drawDataFactory: StatusIconDrawDataFactory,
) {

    /**
     * The cache is exposed only through the provider interface, so callers here can read elements
     * but cannot use anything else the cache offers.
     */
    val elementsCache: BarcodePickElementsProvider = cache

    /**
     * A null value means no icon is on screen; `removeStatusIcon` resets it and `createStatusIcon`
     * sets it.
     */
    var viewHolder: StatusIconViewHolder? = null
    /**
     * This is copied into `layoutRefresher` only when a holder is created, so setting it
     * afterwards does not reach an icon that already exists.
     */
    var viewHolderCallback: ((Point, Int) -> Boolean)? = null
    /**
     * Set when a tap is accepted and cleared in the animation's completion callback, or right away
     * when no animation starts.
     */
    private var isAnimating: Boolean = false
    var isReady: Boolean = false
    var identifierCallback: ((Int) -> Unit)? = null

    /**
     * Taps are ignored until `isReady` is set from outside, and also while the icon sits partly
     * above the container's top edge (negative y).
     */
    private fun isReadyAndOnScreen(view: View): Boolean = view.y >= 0 && isReady

    fun updateStatusIcon(
        track: TrackedObject,
        pickState: BarcodePickState
    ) {
        // This is read before the draw data is built, so the factory and the cache can both see
        // the transition from the earlier state.
        val lastPickState = viewHolder?.previousPickState
        val drawData: BarcodePickStatusIconDrawData =
            drawDataFactory.createDrawData(track, pickState, lastPickState)
        val elements = elementsCache.getElements(track.data, pickState, lastPickState)
        // With no elements, an existing icon keeps its style but gets the new draw data; nothing
        // is created or removed.
        if (elements == null) {
            viewHolder?.let { handle ->
                setupViewHolderForTrackedObjectLocation(handle, drawData)
            }
            return
        }
        val style = elements.statusIconStyle()
        // When the style and the holder are both null, nothing happens. When both are present,
        // only the layout is refreshed and the style is not reapplied, so a new style shows only
        // after the icon has been removed and created again.
        when {
            style == null && viewHolder != null -> removeStatusIcon()
            style != null && viewHolder == null -> createStatusIcon(track, style, drawData)
            else -> viewHolder?.let {
                setupViewHolderForTrackedObjectLocation(it, drawData)
            }
        }
    }

    fun createStatusIcon(
        trackedObject: TrackedObject,
        style: BarcodePickStatusIconStyle,
        initialDrawData: BarcodePickStatusIconDrawData
    ) {
        // The setup method is passed by reference so the holder can rerun layout with its own draw
        // data.
        val statusIcon = StatusIconViewHolder(
            container, initialDrawData, ::setupViewHolderForTrackedObjectLocation
        )
        when (style) {
            is BarcodePickStatusIconStyle.BarcodePickStatusIconStyleWithIcon -> {
                statusIcon.setStatusText(style.text)
                statusIcon.iconView.setImageBitmap(style.icon)
            }
            is BarcodePickStatusIconStyle.BarcodePickStatusIconStyleWithColors -> {
                statusIcon.setStatusText(style.text)
                // MULTIPLY tints the existing drawable pixels rather than replacing them with a
                // flat colour.
                statusIcon.iconBackground.setColorFilter(
                    style.iconBackgroundColor,
                    PorterDuff.Mode.MULTIPLY
                )
                statusIcon.iconView.setColorFilter(style.iconColor, PorterDuff.Mode.MULTIPLY)
            }
            is BarcodePickStatusIconStyle.BarcodePickStatusIconStyleWithBelritraIcon -> {
                statusIcon.setStatusText(style.text)
                statusIcon.iconView.setImageDrawable(
                    style.icon.getDrawable(statusIcon.iconView.context)
                )
            }
        }
        container.addView(
            statusIcon.rootView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )
        // This runs after `addView` so the parent-width check can find the container. The holder
        // already holds `initialDrawData`, so `previousPickState` is left unchanged on this first
        // pass.
        setupViewHolderForTrackedObjectLocation(statusIcon, initialDrawData)
        this.viewHolder = statusIcon
        viewHolderCallback?.let { callback ->
            statusIcon.layoutRefresher = callback
        }
        statusIcon.performClick = performClick@{
            if (!isReadyAndOnScreen(it)) {
                return@performClick
            }
            if (isAnimating) {
                return@performClick
            }
            isAnimating = true
            // The identifier is reported on every accepted tap, even when no animation follows.
            identifierCallback?.invoke(trackedObject.identifier)
            viewHolder?.let { handle ->
                when (handle.expansionState) {
                    ExpansionState.Collapsed -> {
                        if (handle.expansionState != ExpansionState.Collapsed) {
                            isAnimating = false
                            return@performClick
                        }
                        // Blank text leaves nothing to expand into, so the guard is released at
                        // once instead of waiting for a callback.
                        if (handle.textView.text.isNotBlank()) {
                            handle.animateTo(ExpansionState.Expanded) {
                                isAnimating = false
                            }
                        } else {
                            isAnimating = false
                        }
                    }
                    ExpansionState.Expanded -> {
                        if (handle.expansionState != ExpansionState.Expanded) {
                            isAnimating = false
                            return@performClick
                        }
                        handle.animateTo(ExpansionState.Collapsed) {
                            isAnimating = false
                        }
                    }
                }
            }
        }
    }

    fun setupViewHolderForTrackedObjectLocation(
        viewHolder: BarcodePickStatusIconViewHolder,
        trackLocation: BarcodePickStatusIconDrawData
    ) {
        // Only `StatusIconViewHolder` is accepted; any other implementation makes this cast throw
        // `ClassCastException`.
        val handle = viewHolder as StatusIconViewHolder
        val lastLocation = handle.drawData.pickState
        // `previousPickState` changes only when the state differs, so repeated updates with the
        // same state keep the last different one.
        if (lastLocation != trackLocation.pickState) {
            handle.previousPickState = lastLocation
        }
        handle.drawData = trackLocation

        // Only shown once the parent has been laid out with a width
        handle.rootView.apply {
            // The icon stays GONE until the parent has a positive width, for example before the
            // container's first layout.
            visibility = if ((parent as? ViewGroup)?.width?.let { it > 0 } == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }

        // set new style
        val params = styleBehaviour.resolveAppearance(viewHolder, trackLocation)
        handle.applyAppearance(params.iconAppearance, params.textAppearance)

        // apply new size
        val (visibleIcon, backgroundIconSize) = params.showsIndicator to params.indicatorOffset
        handle.apply {
            indicatorView.visibility = if (visibleIcon) View.VISIBLE else View.GONE
            if (visibleIcon) {
                indicatorView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
                    // The -1 dp top margin pulls the indicator up by one dp over the content edge.
                    topMargin = (-1).pxFromDp()
                    leftMargin = backgroundIconSize
                }
            }
        }
        val backgroundSize = styleBehaviour.resolveBackgroundSize(viewHolder, trackLocation)
        // The padding is about one seventh of the background on each side. For example, a
        // backgroundSize of 70 gives an iconPadding of 10 and an iconSize of 50.
        val iconPadding = (backgroundSize * 0.142857143f).toInt()
        val iconSize = (backgroundSize - 2 * iconPadding)
        handle.iconContainer.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            height = iconSize
            width = iconSize
        }
        handle.contentView.updateLayoutParams {
            height = backgroundSize
        }
        handle.contentView.setPadding(iconPadding, 0, iconPadding, 0)
        // The text is sized in raw pixels to match the icon's height, so both scale together with
        // the background.
        handle.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize.toFloat())
        handle.backgroundSize = backgroundSize
    }

    fun removeStatusIcon() {
        // The view is detached before `release`, and the field is cleared so the next update that
        // has a style builds a fresh icon.
        viewHolder?.let { container.removeView(it.rootView); it.release(); }
        viewHolder = null
    }
}
