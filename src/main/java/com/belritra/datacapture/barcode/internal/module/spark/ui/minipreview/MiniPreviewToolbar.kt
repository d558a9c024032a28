/*
 * Creates the toolbar button, forwards its clicks to the presenter, and computes pixel sizes from
 * the container's dimensions. computeLayoutSizes derives the toolbar size from the container's
 * shorter side and clamps it between the ToastConstants minimum and maximum. computeCorrectedSizes
 * derives the preview width and height from the corrected view size and caps them at
 * maxPreviewDimension. The container and ToolbarInfo are held through WeakReferences.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.view.View
import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.spark.ui.SparkScanViewPresenter
import com.belritra.datacapture.barcode.internal.module.spark.ui.ToastConstants
import com.belritra.datacapture.core.internal.sdk.extensions.getCorrectedViewSize
import java.lang.ref.WeakReference

internal class MiniPreviewToolbar(
    container: ViewGroup,
    toolbarInfo: ToolbarInfo,
) {
    private var cachedRef: WeakReference<Pair<Int, Int>?> =
        WeakReference(null)
    private val containerRef = WeakReference(container)
    private val toolbarInfoRef = WeakReference(toolbarInfo)

    var presenter: ScanPresenter? = null

    private val button = ToolbarButton(container.context).apply {
        setOnClickListener { v: View ->
            onButtonClick(v)
        }
    }

    fun computeLayoutSizes(container: ViewGroup, isPortrait: Boolean): Pair<Int, Int> {
        // Width is always the shorter side and height the longer, whichever way the container is
        // laid out.
        val width = minOf(container.width, container.height)
        val height = maxOf(container.width, container.height)
        // If the ToolbarInfo has been collected, get() returns null and the regular 0.5 ratio is
        // used.
        val toolbarWidthRatio = if (toolbarInfoRef.get()?.isExpanded() == true) {
            0.6f
        } else {
            0.5f
        }
        val toolbarWidth = (width * toolbarWidthRatio).toInt()
        val max: Int = ToastConstants.maxToolbarSize.value
        val min: Int = ToastConstants.minToolbarSize.value

        // A container that has not been measured has zero size, so the result falls back to the
        // maximum size in both dimensions.
        return if (toolbarWidth <= 0) {
            Pair(max, max)
        } else if (isPortrait) {
            val toolbarPaddingTop: Int =
                toolbarWidth - ToastConstants.horizontalMargin.value
            val toolbarPaddingStart: Int =
                toolbarWidth - ToastConstants.verticalMargin.value

            Pair(
                toolbarPaddingTop.coerceIn(min, max),
                toolbarPaddingStart.coerceIn(min, max)
            )
        } else {
            // The upper bound is raised to at least min so that coerceIn never gets a maximum
            // below its minimum, which would throw.
            val width = toolbarWidth
                .coerceIn(
                    min,
                    minOf(
                        height / 2 - ToastConstants.verticalMargin.value,
                        max
                    ).coerceAtLeast(min)
                )
            Pair(width, width)
        }
    }

    private fun onButtonClick(v: View) {
        (presenter as SparkScanViewPresenter?)?.onToolbarButtonClicked()
    }

    companion object {

        fun computeCorrectedSizes(
            container: ViewGroup,
            isPortrait: Boolean
        ): Pair<Int, Int> {
            val correctedViewSize = container.getCorrectedViewSize(isPortrait)
            val width = correctedViewSize.width
            val height = correctedViewSize.height
            if (isPortrait) {
                // Portrait values are capped only from above, so a small container can make them
                // zero or negative.
                val portraitHeight = (height / 2) - ToastConstants.verticalMargin.value
                val portraitWidth = width - (ToastConstants.horizontalMargin.value * 2)

                return Pair(
                    portraitWidth.coerceAtMost(ToastConstants.maxPreviewDimension.value),
                    portraitHeight.coerceAtMost(ToastConstants.maxPreviewDimension.value)
                )

            } else {
                return Pair(
                    minOf(
                        width / 2,
                        ToastConstants.maxPreviewDimension.value
                    ) - ToastConstants.horizontalMargin.value * 2,
                    minOf(
                        height,
                        ToastConstants.maxPreviewDimension.value
                    ) - ToastConstants.horizontalMargin.value * 2
                )
            }
        }

    }
}
