/*
 * Builds the count view's exit button inside a RelativeLayout and keeps its visibility,
 * bottom-corner placement and accessibility text in step with the holder's properties. ensureView
 * passes the current button and a factory to the ViewContainer. The factory creates the button
 * invisible and records it in exitButton, and refresh later applies shouldShowExitButton and
 * layout params for the current text direction. Descriptions are kept in exitButtonDescription, so
 * a button created later still gets them, and clicks go to onExitClick.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.ExitButton
import com.belritra.datacapture.barcode.internal.module.extensions.isRightToLeft
import com.belritra.datacapture.barcode.internal.sdk.count.ui.BarcodeCountViewDefaults

internal class ExitButtonViewHolder(
    private val layoutHelper: BarcodeCountViewUiLayoutHelper,
    container: RelativeLayout
) : ExitComponent {

    // Views
    private val exitButtonHolder = ViewContainer<RelativeLayout>(container)
    private var exitButton: ExitButton? = null

    // Properties
    var shouldShowExitButton = BarcodeCountViewDefaults.shouldShowExitButton
    var exitButtonDescription = BarcodeCountViewDefaults.exitButtonContentDescription
    var onExitClick: () -> Unit = {}

    /**
     * JvmName avoids a JVM signature clash with the setter Kotlin generates for the
     * exitButtonDescription property, which has the same name and parameter type.
     */
    @JvmName("updateExitButtonDescription")
    fun setExitButtonDescription(description: String) {
        exitButtonDescription = description
        exitButton?.contentDescription = description
    }

    /**
     * run yields Unit when the button exists and null when it does not, so the elvis turns both
     * cases into the Unit the override returns.
     */
    override fun refresh() = exitButton?.run {
        visibility = if (shouldShowExitButton) View.VISIBLE else View.INVISIBLE
        if (shouldShowExitButton) {
            layoutParams = buildLayoutParams()
        }

        layoutParams = buildLayoutParams()
    } ?: Unit

    override fun ensureView() {
        exitButtonHolder.ensureView(exitButton) {
            createExitButton(exitButtonHolder.container.context)
        }
    }

    @Suppress("MagicNumber")
    private fun buildLayoutParams(): RelativeLayout.LayoutParams {
        // Both branches anchor the button to the bottom edge. The RTL branch aligns it to the end
        // with the small bottom margin, and the other branch aligns it to the start.
        return if (exitButtonHolder.container.context.isRightToLeft()) {
            RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = layoutHelper.getBottomMarginSmall()
                addRule(RelativeLayout.ALIGN_PARENT_END)
                marginEnd = layoutHelper.getExitButtonMargin()
            }
        } else {
            RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                marginStart = LayoutConstants.exitButtonMargin
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = layoutHelper.getExitButtonMargin()
            }
        }
    }

    private fun onExitButtonClicked(view: View) {
        onExitClick()
    }

    private fun createExitButton(context: Context): ExitButton {
        val exitButton = ExitButton(context).apply {
            layoutParams = buildLayoutParams()
            // Starts hidden, and only refresh makes it visible.
            visibility = View.INVISIBLE
            setOnClickListener(::onExitButtonClicked)
            contentDescription = exitButtonDescription
            id = LayoutConstants.exitButtonId
        }

        this.exitButton = exitButton

        return exitButton
    }
}
