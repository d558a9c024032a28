/*
 * Owns the count view's list button. It creates the button hidden through a ViewContainer, pins it
 * to a bottom corner chosen by text direction, shows or hides it on refresh, and forwards clicks
 * to onListButtonClick. whenCountMatches lets callers run an action once the button's count label
 * shows a given number; when the label differs, a posted task updates it first.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.ListButton
import com.belritra.datacapture.barcode.internal.module.count.ui.viewholders.LayoutConstants.listButtonHeight
import com.belritra.datacapture.barcode.internal.module.count.ui.viewholders.LayoutConstants.listButtonWidth
import com.belritra.datacapture.barcode.internal.module.extensions.isRightToLeft
import com.belritra.datacapture.barcode.internal.sdk.count.ui.BarcodeCountViewDefaults
import kotlin.text.toIntOrNull

internal class ListButtonViewHolder(
    private val layoutHelper: BarcodeCountViewUiLayoutHelper,
    container: RelativeLayout
) : CountComponent {

    private val container = ViewContainer<RelativeLayout>(container)

    private var listButton: ListButton? = null

    var shouldShowListButton = BarcodeCountViewDefaults.shouldShowListButton

    var onListButtonClick: (() -> Unit) = {}

    /**
     * Applies only to a button that already exists; the text is not kept for a button created
     * later.
     */
    fun setListButtonDescription(description: String) {
        listButton?.contentDescription = description
    }

    override fun ensureView() {
        container.ensureView(listButton) {
            createListButton(container.container.context)
        }
    }

    /**
     * RTL pins the button to the parent's right edge and the other branch to the left edge. Both
     * use the large bottom margin and the small side margin.
     */
    private fun buildLayoutParams(): RelativeLayout.LayoutParams {
        return if (container.container.context.isRightToLeft()) {
            RelativeLayout.LayoutParams(listButtonWidth, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = layoutHelper.getBottomMarginLarge()
                marginEnd = layoutHelper.getMarginSmall()
            }
        } else {
            RelativeLayout.LayoutParams(listButtonWidth, listButtonHeight).apply {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = layoutHelper.getBottomMarginLarge()
                marginStart = layoutHelper.getMarginSmall()
            }
        }
    }

    private fun onListButtonClicked(view: View) {
        onListButtonClick()
    }
    private fun createListButton(context: Context): ListButton {
        val listButton = ListButton(context).apply {
            layoutParams = buildLayoutParams()
            visibility = View.INVISIBLE
            setOnClickListener(::onListButtonClicked)
        }

        this.listButton = listButton

        return listButton
    }

    override fun refresh() {
        listButton?.visibility = if (shouldShowListButton) View.VISIBLE else View.INVISIBLE
        listButton?.layoutParams = buildLayoutParams()
    }

    /**
     * The label text is parsed as an Int, and a missing or non-numeric label counts as 0, so a
     * request for 0 matches an empty label. Example: with label "3", count 3 runs action at once,
     * while count 4 posts a task that sets the label to "4" and then runs action. Without a
     * button, action runs immediately. The lock covers the check and the post but not the posted
     * task.
     */
    fun whenCountMatches(count: Int, action: () -> Unit) = synchronized(this) {
        if (listButton != null) {
            if (count == (listButton?.countLabel?.text?.toString()?.toIntOrNull() ?: 0)) {
                action()
            } else if (listButton != null) {
                container.post {
                    listButton?.countLabel?.text = count.toString()
                    action()
                }
            } else {
                action()
            }
        } else {
            action()
        }
    }
}
