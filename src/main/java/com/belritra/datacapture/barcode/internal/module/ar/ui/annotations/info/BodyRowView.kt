/*
 * Renders one body row of an info annotation: optional left and right icons and a text, placed
 * with RelativeLayout rules. Assigning data goes through RowDataObserver, which calls refresh.
 * refresh restyles the text, rebuilds both icons, recomputes the layout rules from which parts are
 * present, applies side margins from the width preset and sets accessibility. An invisible 1 px
 * center guide anchors the two icons when there is no text. Icon taps report through
 * data.iconTapped, with true for the left icon and false for the right.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArBodyElementRowDataHolder
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationBodyComponent
import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationWidthPreset
import com.belritra.datacapture.core.internal.sdk.ui.icon.getDrawable
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class BodyRowView(context: Context, initialRowDataHolder: BarcodeArBodyElementRowDataHolder) :
    RelativeLayout(context) {

    /**
     * Created before the views exist. ObservableProperty calls afterChange only on later
     * assignments, so storing the initial holder triggers no refresh.
     */
    private val dataDelegate = RowDataObserver(
        initialValue = initialRowDataHolder,
        row = this
    )

    internal var data: BarcodeArBodyElementRowDataHolder by dataDelegate

    private val leftIconView = ImageView(context)
    private val rightIconView = ImageView(context)
    private val textView = TextView(context)

    init {
        leftIconView.id = R.id.sc_ar_info_annotation_body_left_icon
        rightIconView.id = R.id.sc_ar_info_annotation_body_right_icon
        textView.id = R.id.sc_ar_info_annotation_body_text_view

        // A 1x1 view centered horizontally, used only as the anchor for the two-icon layout
        // without text.
        val centerGuide = View(context)
        centerGuide.id = R.id.sc_ar_info_annotation_body_center_guide

        // Icons are fixed squares of iconSize, centered vertically; their horizontal rules are set
        // in refresh.
        this.addView(leftIconView, LayoutParams(iconSize, iconSize).apply {
            addRule(CENTER_VERTICAL)
        })

        this.addView(rightIconView, LayoutParams(iconSize, iconSize).apply {
            addRule(CENTER_VERTICAL)
        })

        this.addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_VERTICAL)
        })

        this.addView(centerGuide, LayoutParams(1, 1).apply {
            addRule(CENTER_HORIZONTAL)
        })

        // This is the first layout pass; later passes come from data assignments through the
        // delegate.
        refresh()
    }

    internal fun refresh() {
        // Styled text takes priority: when it is non-empty, only it is set, and the plain color,
        // typeface, size and alignment are not applied.
        if (data.bodyElement.styledText.isNullOrEmpty()) {
            textView.text = data.bodyElement.text
            textView.setTextColor(data.bodyElement.textColor)
            textView.typeface = data.bodyElement.typeface
            textView.setTextSize(data.bodyElement.textSize)
            textView.textAlignment = data.bodyElement.textAlignment
        } else {
            textView.text = data.bodyElement.styledText
        }
        updateLeftIcon(data.bodyElement)
        updateRightIcon(data.bodyElement)

        val hasLeftIcon = data.bodyElement.leftIcon != null
        val hasRightIcon = data.bodyElement.rightIcon != null
        val hasText = !data.bodyElement.styledText.isNullOrEmpty() || !data.bodyElement.text.isNullOrEmpty()

        val leftIconParams = leftIconView.layoutParams as LayoutParams
        val rightIconParams = rightIconView.layoutParams as LayoutParams
        val textParams = textView.layoutParams as LayoutParams

        // The params objects are reused across refreshes, so rules and margins from the previous
        // layout must be cleared. Otherwise a text row that turns icon-only would keep, for
        // example, RIGHT_OF.
        listOf(leftIconParams, rightIconParams, textParams).forEach {
            it.removeRule(LEFT_OF)
            it.removeRule(RIGHT_OF)
            it.removeRule(CENTER_HORIZONTAL)
            it.removeRule(ALIGN_PARENT_LEFT)
            it.removeRule(ALIGN_PARENT_RIGHT)
            it.leftMargin = 0
            it.rightMargin = 0
        }

        if (hasText) {
            // Having text
            leftIconParams.addRule(ALIGN_PARENT_LEFT, if (hasLeftIcon) TRUE else 0)
            rightIconParams.addRule(ALIGN_PARENT_RIGHT, if (hasRightIcon) TRUE else 0)

            // Sets the gap between text and an icon: 8 dp for SMALL and MEDIUM, 12 dp for LARGE.
            val horizontalPadding = when (data.width) {
                BarcodeArInfoAnnotationWidthPreset.SMALL,
                BarcodeArInfoAnnotationWidthPreset.MEDIUM -> 8.pxFromDp()

                BarcodeArInfoAnnotationWidthPreset.LARGE -> 12.pxFromDp()
            }
            // The text is MATCH_PARENT, so with RIGHT_OF and LEFT_OF it fills the space between
            // the icons; with no icons it spans the whole row.
            textParams.leftMargin = if (hasLeftIcon) horizontalPadding else 0
            textParams.rightMargin = if (hasRightIcon) horizontalPadding else 0

            if (hasLeftIcon) {
                textParams.addRule(RIGHT_OF, R.id.sc_ar_info_annotation_body_left_icon)
            }
            if (hasRightIcon) {
                textParams.addRule(LEFT_OF, R.id.sc_ar_info_annotation_body_right_icon)
            }
        } else if (hasLeftIcon && hasRightIcon) {
            // No text and two icons
            leftIconParams.addRule(LEFT_OF, R.id.sc_ar_info_annotation_body_center_guide)
            rightIconParams.addRule(RIGHT_OF, R.id.sc_ar_info_annotation_body_center_guide)

            // Each icon sits half the spacing from the 1 px guide, for example 6 dp on each side
            // of center for the 12 dp spacing.
            leftIconParams.rightMargin = spacing / 2
            rightIconParams.leftMargin = spacing / 2
        } else if (hasLeftIcon) {
            // Only has left icon
            leftIconParams.addRule(CENTER_HORIZONTAL)
        } else if (hasRightIcon) {
            // Only has right icon
            rightIconParams.addRule(CENTER_HORIZONTAL)
        }


        // Uses the preset's padding value as side margins. The safe cast skips this while the row
        // has no LinearLayout params, as during the refresh from init.
        val padding = data.width.toPaddingAndCornerRadius().toInt()
        (layoutParams as? LinearLayout.LayoutParams)?.setMargins(padding, 0, padding, 0)

        // When the whole annotation takes taps, the children are hidden from accessibility.
        // Otherwise each icon gets a fixed description and the text gets one formatted from the
        // plain text field.
        if (!data.isEntireAnnotationTappable) {
            leftIconView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            leftIconView.contentDescription = leftIconView.resources.getString(
                R.string.sc_barcode_ar_annotation_info_body_left_icon_content_description
            )
        } else {
            leftIconView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        if (!data.isEntireAnnotationTappable) {
            rightIconView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            rightIconView.contentDescription = rightIconView.resources.getString(
                R.string.sc_barcode_ar_annotation_info_body_right_icon_content_description
            )
        } else {
            rightIconView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        if (!data.isEntireAnnotationTappable) {
            textView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_AUTO
            textView.contentDescription = textView.resources.getString(
                R.string.sc_barcode_ar_annotation_info_body_content_description,
                data.bodyElement.text
            )
        } else {
            // Text loses accessibility here; it is switched back above when tappability is
            // turned off again later.
            textView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    internal fun updateLeftIcon(component: BarcodeArInfoAnnotationBodyComponent) {
        val leftIcon = component.leftIcon
        leftIconView.visibility = if (leftIcon == null) GONE else VISIBLE
        // An icon is tappable only if the annotation as a whole is not. When it is not tappable,
        // the ripple is transparent, so no press feedback shows.
        val isClickable = !data.isEntireAnnotationTappable && data.bodyElement.isLeftIconTappable

        // With no icon, the old drawable stays but the view is GONE.
        if (leftIcon != null) {
            val rippleColorStateList = ColorStateList.valueOf(
                if (isClickable) {
                    context.getColor(
                        com.belritra.datacapture.core.R.color.sc_default_ripple
                    )
                } else {
                    Color.TRANSPARENT
                }
            )

            leftIconView.setImageDrawable(
                RippleDrawable(
                    rippleColorStateList,
                    getDrawable(leftIcon, context),
                    null
                )
            )
        }

        leftIconView.setOnClickListener {
            data.iconTapped(true)
        }

        // This must follow setOnClickListener, which makes the view clickable; it resets the flag
        // to the computed value, so non-tappable icons ignore clicks.
        leftIconView.isClickable = isClickable
    }

    /**
     * Mirrors updateLeftIcon for the right icon, using isRightIconTappable and passing false to
     * iconTapped.
     */
    internal fun updateRightIcon(component: BarcodeArInfoAnnotationBodyComponent) {
        val rightIcon = component.rightIcon
        rightIconView.visibility = if (rightIcon == null) GONE else VISIBLE

        val isClickable = !data.isEntireAnnotationTappable && data.bodyElement.isRightIconTappable

        if (rightIcon != null) {
            val rippleColorStateList = ColorStateList.valueOf(
                if (isClickable) {
                    context.getColor(
                        com.belritra.datacapture.core.R.color.sc_default_ripple
                    )
                } else {
                    Color.TRANSPARENT
                }
            )

            rightIconView.setImageDrawable(
                RippleDrawable(
                    rippleColorStateList,
                    getDrawable(rightIcon, context),
                    null
                )
            )
        }

        rightIconView.setOnClickListener {
            data.iconTapped(false)
        }

        rightIconView.isClickable = isClickable
    }

    /**
     * The supplier objects serve as lazy initializers, so each size is computed once on first use
     * and shared by all rows.
     */
    private companion object {
        val iconSize by lazy(IconSizeSupplier)
        val spacing by lazy(SpacingSupplier)
    }
}
