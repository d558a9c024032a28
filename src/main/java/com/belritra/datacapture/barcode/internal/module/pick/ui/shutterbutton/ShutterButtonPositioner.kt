/*
 * Places the shutter button in a RelativeLayout parent, picking the edge from the parent's current
 * shape. A parent that is tall or square gets the button centred at the bottom, and a wide one
 * gets it at the end edge, centred vertically. computeOffsetPx sets the margin by converting the
 * configured offset against the parent's longer side and capping it.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.shutterbutton

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.ui.shutterbutton.ShutterButtonView
import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner
import com.belritra.datacapture.core.common.geometry.FloatWithUnit
import com.belritra.datacapture.core.common.geometry.MeasureUnit
import com.belritra.datacapture.core.internal.sdk.extensions.getDisplayDensity
import com.belritra.datacapture.core.internal.sdk.extensions.toPixels
import com.belritra.datacapture.core.internal.sdk.utils.getSize
import kotlin.math.max
import kotlin.math.roundToInt

internal class ShutterButtonPositioner(
    private val offset: FloatWithUnit
) : ViewPositioner {

    /**
     * Casts the parent to RelativeLayout and the view to ShutterButtonView, so other types throw
     * ClassCastException. The size is read only when this is called.
     */
    override fun positionView(view: View, parent: ViewGroup) {
        val context = view.context

        val size = (parent as RelativeLayout).getSize()

        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            if (size.height >= size.width) {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                bottomMargin = computeOffsetPx(context, max(size.width, size.height).roundToInt(), true)
            } else {
                addRule(RelativeLayout.ALIGN_PARENT_END)
                addRule(RelativeLayout.CENTER_VERTICAL)
                rightMargin = computeOffsetPx(context, max(size.width, size.height).roundToInt(), false)
            }
        }

        (view as ShutterButtonView).layoutParams = layoutParams
    }

    /**
     * Example: a size of 1920 toward the bottom caps the margin at 1920 / 2 - 265 = 695, so an
     * offset resolving to 800 px gives 695. A negative offset is first raised to 0.
     */
    fun computeOffsetPx(context: Context, size: Int, createOffsetToBottom: Boolean): Int {
        return when {
            size != 0 -> {
                val proposedOffsetPx = offset.toPixels(size.toFloat(), context.getDisplayDensity()).toInt()
                    .coerceAtLeast(0)
                val maximumAvailableOffsetPx = size / 2 - if (createOffsetToBottom) {
                    bottomInset.toInt()
                } else {
                    sideInset.toInt()
                }
                return proposedOffsetPx.coerceAtMost(maximumAvailableOffsetPx)
            }
            else -> zeroOffsetUnit.toPixels(0F, context.getDisplayDensity()).toInt()
        }
    }

    private companion object {
        private val zeroOffsetUnit by lazy { // 5dp
            FloatWithUnit(5F, MeasureUnit.DIP)
        }

        /**
         * Used for the bottom placement, with sideInset used for the end placement; both are raw
         * pixel counts that are not scaled by density.
         */
        private val bottomInset by lazy { 265 }

        private val sideInset by lazy { 123 }
    }
}
