/*
 * Creates and lays out the count view's progress bar in a FrameLayout as a full-width strip 48dp
 * tall at the top, inset on both sides. The bar starts invisible, and refresh shows it only while
 * both progressActive and shouldShowListProgressBar are true. progressBar is public so that
 * ProgressBarUpdater can write progress into it.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.extensions.isRightToLeft
import com.belritra.datacapture.barcode.internal.module.ui.ProgressBar
import com.belritra.datacapture.barcode.internal.sdk.count.ui.BarcodeCountViewDefaults
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal class ProgressBarViewHolder(container: FrameLayout) : ProgressBarComponent {

    // Views
    private val progressBarHolder = ViewContainer<FrameLayout>(container)
    var progressBar: ProgressBar? = null

    // Properties
    var shouldShowListProgressBar = BarcodeCountViewDefaults.shouldShowListProgressBar
    /**
     * Setting this alone changes nothing on screen until refresh runs.
     */
    var progressActive = false

    override fun refresh() {
        progressBar?.visibility = if (progressActive && shouldShowListProgressBar) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // Layout params are rebuilt only when the bar is shown, so a hidden bar keeps its previous
        // ones.
        if (progressActive && shouldShowListProgressBar) {
            progressBar?.layoutParams = buildLayoutParams()
        }
    }

    override fun ensureView() {
        progressBarHolder.ensureView(progressBar) {
            createProgressBar(progressBarHolder.container.context)
        }
    }

    private fun createProgressBar(context: Context): ProgressBar {
        val progressBar = ProgressBar(context).apply {
            layoutParams = buildLayoutParams()
            visibility = View.INVISIBLE
        }

        this.progressBar = progressBar

        return progressBar
    }

    private fun buildLayoutParams(): FrameLayout.LayoutParams {
        // Both side insets are 80dp in right-to-left layouts and 16dp otherwise, converted to
        // pixels once in the companion.
        val margin = if (progressBarHolder.container.context.isRightToLeft()) {
            marginLarge
        } else {
            marginSmall
        }

        return FrameLayout.LayoutParams(MATCH_PARENT, 48.pxFromDp(), Gravity.TOP).apply {
            marginStart = margin
            marginEnd = margin
        }
    }

    companion object {
        private val marginSmall = 16.pxFromDp()
        private val marginLarge = 80.pxFromDp()
    }
}
