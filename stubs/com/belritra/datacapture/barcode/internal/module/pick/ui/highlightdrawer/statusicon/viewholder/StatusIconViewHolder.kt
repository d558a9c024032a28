// Stand-in for the barcode SDK's internals: the views of a status icon (icon on a background, text, indicator) at its draw data's position; expanding shows the text, without animation.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.BarcodePickStatusIconDrawData
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.common.geometry.Point

class StatusIconViewHolder(
    container: FrameLayout,
    initialDrawData: BarcodePickStatusIconDrawData,
    private val refreshLayout: (BarcodePickStatusIconViewHolder, BarcodePickStatusIconDrawData) -> Unit
) : BarcodePickStatusIconViewHolder {

    private val context = container.context

    val iconBackground = ImageView(context)
    val iconView = ImageView(context)
    val iconContainer = FrameLayout(context).apply {
        addView(iconBackground, FrameLayout.LayoutParams(MATCH, MATCH))
        addView(iconView, FrameLayout.LayoutParams(MATCH, MATCH))
    }
    val textView = TextView(context).apply { visibility = View.GONE }
    val contentView = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        addView(iconContainer, LinearLayout.LayoutParams(WRAP, WRAP))
        addView(textView, LinearLayout.LayoutParams(WRAP, WRAP))
    }
    val indicatorView = View(context).apply { visibility = View.GONE }
    val rootView: FrameLayout = FrameLayout(context).apply {
        addView(contentView, FrameLayout.LayoutParams(WRAP, WRAP))
        addView(indicatorView, FrameLayout.LayoutParams(WRAP, WRAP))
    }

    override var expansionState: ExpansionState = ExpansionState.Collapsed
        private set
    var backgroundSize: Int = 0
    var previousPickState: BarcodePickState? = null
    var layoutRefresher: ((Point, Int) -> Boolean)? = null
    var performClick: ((View) -> Unit)? = null

    @JvmField
    var iconData: BarcodePickStatusIconDrawData = initialDrawData
    @JvmField
    var trackedObject: TrackedObject? = null
    @JvmField
    var onClick: ((TrackedObject?) -> Unit)? = null
    @JvmField
    val containsPoint: (Point, Point) -> Boolean = { point, position ->
        point.x >= position.x && point.x <= position.x + backgroundSize &&
            point.y >= position.y && point.y <= position.y + backgroundSize
    }

    var drawData: BarcodePickStatusIconDrawData
        get() = iconData
        set(value) {
            iconData = value
            rootView.x = value.position.x
            rootView.y = value.position.y
        }

    val pickState: BarcodePickState get() = iconData.pickState

    init {
        drawData = initialDrawData
        rootView.setOnTouchListener(StatusIconTouchListener(this))
        rootView.setOnClickListener { performClick?.invoke(it) }
    }

    fun setStatusText(text: String) {
        textView.text = text
    }

    fun applyAppearance(iconAppearance: Float, textAppearance: Int) {
        iconView.alpha = iconAppearance
        textView.visibility = textAppearance
    }

    fun animateTo(newState: ExpansionState, finished: () -> Unit) {
        expansionState = newState
        refreshLayout(this, iconData)
        finished()
    }

    fun animateExpansion(newState: ExpansionState, finished: () -> Unit) = animateTo(newState, finished)

    fun setExpansionState(newState: ExpansionState, finished: () -> Unit) = animateTo(newState, finished)

    fun release() {
        rootView.setOnTouchListener(null)
        rootView.setOnClickListener(null)
        onClick = null
    }

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
