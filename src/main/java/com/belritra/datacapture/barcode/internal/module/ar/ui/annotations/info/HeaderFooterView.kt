/*
 * Shows one row, an optional icon then text, used as the header or footer of an info annotation.
 * The constructor builds the two children once. bind can then run any number of times. It hides
 * the row for a null holder. Otherwise it resets and reapplies the text style, the icon, the
 * spacing between icon and text, tap handling, padding and background from the holder. Each bind
 * overwrites the previous bind's margin, foreground and icon, so the row never shows stale state
 * from earlier data.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArHeaderFooterElementDataHolder
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset
import com.belritra.datacapture.core.extensions.addRippleForeground
import com.belritra.datacapture.core.internal.sdk.ui.icon.getDrawable
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

@SuppressLint("ViewConstructor") // This View is not part of a public API
internal class HeaderFooterView(context: Context) : LinearLayout(context) {

    private val iconView: ImageView
    private val textView: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        ImageView(context).also {
            iconView = it
            // The icon slot is a fixed square of itemSize on both axes, whatever the drawable's
            // own size.
            addView(it, LayoutParams(itemSize, itemSize))
        }

        TextView(context).also {
            textView = it
            addView(
                it,
                LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
            )
        }
    }

    fun bind(holder: BarcodeArHeaderFooterElementDataHolder?) {
        // A null holder hides the row and leaves every other property as it was; the next non-null
        // bind makes it visible again at the end.
        if (holder == null) {
            visibility = GONE
            return
        }
        textView.apply {
            text = holder.text
            typeface = holder.typeface
            textSize = holder.textSize
            setTextColor(holder.textColor)
        }
        // The description is only set when the row is tappable on its own; otherwise the value
        // from any earlier bind is kept.
        if (!holder.isEntireAnnotationTappable) {
            contentDescription = resources.getString(
                R.string.sc_barcode_ar_annotation_info_header_footer_content_description,
                holder.text,
            )
        }
        // The drawable is cleared when there is no icon, so a hidden icon keeps no reference to
        // the old image.
        holder.icon?.let {
            iconView.setImageDrawable(getDrawable(it, context))
            iconView.visibility = VISIBLE
        } ?: run {
            iconView.visibility = GONE
            iconView.setImageDrawable(null)
        }
        val text = holder.text
        // Null and empty text both count as no text.
        val hasText = !(text == null || text.isEmpty())
        val hasIcon = holder.icon != null
        (iconView.layoutParams as? LinearLayout.LayoutParams)?.apply {
            rightMargin = 0
            if (hasText && hasIcon) {
                // SMALL and MEDIUM both give 8, LARGE gives 12, each passed through pxFromDp; the
                // gap is applied only when both icon and text are present.
                rightMargin = when (holder.width) {
                    BarcodeArInfoAnnotationWidthPreset.SMALL -> 8.pxFromDp()
                    BarcodeArInfoAnnotationWidthPreset.MEDIUM -> 8.pxFromDp()
                    BarcodeArInfoAnnotationWidthPreset.LARGE -> 12.pxFromDp()
                }
            }
        }
        // Setting a click listener makes a View clickable, so the next line has to come after it
        // to switch clickability back off when the whole annotation takes the tap.
        setOnClickListener { holder.elementTapped.invoke() }
        isClickable = !holder.isEntireAnnotationTappable
        // The ripple appears only on a row that takes its own taps; clearing the foreground
        // removes a ripple left by an earlier bind.
        if (isClickable) {
            addRippleForeground()
        } else {
            foreground = null
        }
        // FrameLayout params, because the row is placed inside a FrameLayout container; the width
        // fills the container and the height wraps the content.
        layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
        )
        // The padding is the same on all four sides, derived from the width preset and truncated
        // to Int.
        val padding = holder.width.toPaddingAndCornerRadius().toInt()
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(holder.backgroundColor)
        visibility = VISIBLE
    }

    private companion object {
        /**
         * Computed once on first use and shared by every row.
         */
        val itemSize by lazy { 24.pxFromDp() }
    }
}
