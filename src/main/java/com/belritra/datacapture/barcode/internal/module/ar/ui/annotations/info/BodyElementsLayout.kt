/*
 * A vertical LinearLayout that holds one BodyRowView per body element and reuses rows across
 * updates. updateData sets the background and padding, installs an invisible divider that spaces
 * the rows, drops surplus rows from the front, rebinds the rest in order, then appends rows for
 * any extra elements.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.LinearLayout
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArBodyElementDataHolder

internal class BodyElementsLayout(context: Context) : LinearLayout(context) {
    init {
        id = View.generateViewId()
        orientation = VERTICAL
        showDividers = SHOW_DIVIDER_MIDDLE
    }

    fun updateData(newData: BarcodeArBodyElementDataHolder) {
        setBackgroundColor(newData.backgroundColor)

        val bodyElements = newData.bodyElements
        if (bodyElements.isEmpty()) {
            setPadding(0, 0, 0, 0)
        } else {
            with(newData.width.toPaddingAndCornerRadius().toInt()) {
                setPadding(0, this, 0, this)
            }
        }

        // Dividers between each view
        val divider = ShapeDrawable()
        // Alpha 0 hides the divider, so only its intrinsic height counts, as the gap between rows.
        divider.alpha = 0
        divider.intrinsicHeight = newData.width.toPaddingAndCornerRadius().toInt()
        dividerDrawable = divider

        val childCountDiff = this.childCount - bodyElements.size

        if (childCountDiff > 0) {
            // Example: 5 children and 3 elements give a diff of 2, so the first two rows go and
            // the remaining three are rebound to indices 0 to 2.
            this.removeViews(0, childCountDiff)
        }

        (0 until this.childCount).mapTo(mutableListOf()) { getChildAt(it) as BodyRowView }.forEachIndexed { index, bodyRowView ->
            bodyRowView.data = bodyElements[index]
        }

        if (childCountDiff < 0) {
            // childCount already equals the number of rebound rows here, so the new rows cover
            // exactly the missing indices.
            for (elementIndex in childCount..<bodyElements.size) {
                this.addView(
                    BodyRowView(
                        context,
                        bodyElements[elementIndex]
                    )
                )
            }
        }
    }
}
