/*
 * Manages two shutter buttons for the count view: a fixed one in a RelativeLayout and a floating
 * one in a FrameLayout, each created hidden through its own ViewContainer. refresh applies the
 * show flags, hands any pendingState to applyPendingState, and posts updateLayout to the floating
 * container. updateLayout sizes the shared ShutterOverlay to that container, moves the floating
 * button to the overlay's position and rebuilds the fixed button's layout params. Both buttons
 * clear waitingForResult and then report clicks through onShutterClick, passing true for the
 * floating one.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.content.Context
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.count.ui.ShutterButton
import com.belritra.datacapture.barcode.internal.module.count.ui.ShutterMode
import com.belritra.datacapture.barcode.internal.module.count.ui.ShutterOverlay
import com.belritra.datacapture.barcode.internal.module.extensions.isRightToLeft
import com.belritra.datacapture.barcode.internal.sdk.count.ui.BarcodeCountViewDefaults
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.utils.getSize
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

@Suppress("TooManyFunctions")
internal class ShutterButtonViewHolder(
    private val layoutHelper: BarcodeCountViewUiLayoutHelper,
    shutterButtonContainer: RelativeLayout,
    floatingShutterButtonContainer: FrameLayout
) : ShutterComponent {

    // Views
    private val shutterButtonHolder = ViewContainer(shutterButtonContainer)
    private val floatingShutterButtonHolder = ViewContainer(floatingShutterButtonContainer)
    private var shutterButton: ShutterButton? = null
    private var floatingShutterButton: ShutterButton? = null

    // Properties
    private val overlayProvider = lazy {
        ShutterOverlay(
            context = floatingShutterContainer.context,
            left = (layoutHelper.getPreviewSize().width - shutterButtonSize).toFloat(),
            top = ((layoutHelper.getPreviewSize().height * 0.6) - (shutterButtonSize / 2)).toFloat(),
            triggerSize = shutterButtonSize
        )
    }

    var pendingState: Boolean? = null
    var waitingForResult = false
    var shouldShowShutterButton = BarcodeCountViewDefaults.shouldShowShutterButton
    var shouldShowFloatingShutterButton = BarcodeCountViewDefaults.shouldShowFloatingShutterButton

    var onShutterClick: (floating: Boolean) -> Unit = {}
    private val floatingShutterContainer = floatingShutterButtonContainer

    fun setShutterDescription(description: String) {
        shutterButton?.contentDescription = description
    }

    fun setFloatingShutterDescription(description: String) {
        floatingShutterButton?.contentDescription = description
    }

    override fun refresh() {
        shutterButton?.visibility = if (shouldShowShutterButton) View.VISIBLE else View.INVISIBLE
        floatingShutterButton?.visibility = if (shouldShowFloatingShutterButton) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        pendingState?.let { applyPendingState(it) }

        // post defers updateLayout to a later UI-thread message, after the visibility changes
        // above, so getSize reads the container as it stands then.
        floatingShutterContainer.post {
            updateLayout()
        }
    }

    fun applySize(size: Size2?) {
        // A null size is ignored, and width and height are truncated to Int.
        size?.let { overlayProvider.value?.size = Size(it.width.toInt(), it.height.toInt()) }
    }

    override fun ensureView() {
        shutterButtonHolder.ensureView(shutterButton) {
            createShutterButton(shutterButtonHolder.container.context)
        }
        floatingShutterButtonHolder.ensureView(floatingShutterButton) {
            createFloatingShutterButton(floatingShutterButtonHolder.container.context)
        }
    }

    @Suppress("MagicNumber")
    private fun buildLayoutParams(): RelativeLayout.LayoutParams {
        // RTL centres the fixed button vertically at the end edge; otherwise it is centred
        // horizontally above the bottom edge. Both branches use getShutterMargin.
        return if (shutterButtonHolder.container.context.isRightToLeft()) {
            RelativeLayout.LayoutParams(LayoutConstants.shutterSize, LayoutConstants.shutterSize).apply {
                addRule(RelativeLayout.CENTER_VERTICAL)
                addRule(RelativeLayout.ALIGN_PARENT_END)
                marginEnd = layoutHelper.getShutterMargin()
            }
        } else {
            RelativeLayout.LayoutParams(LayoutConstants.shutterSize, LayoutConstants.shutterSize).apply {
                addRule(RelativeLayout.CENTER_HORIZONTAL)
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                bottomMargin = layoutHelper.getShutterMargin()
            }
        }
    }

    private fun onShutterButtonClicked(ignored: View) {
        // Cleared before the callback runs, so onShutterClick sees it as false.
        waitingForResult = false
        onShutterClick(false)
    }

    private fun onFloatingShutterButtonClicked(ignored: View) {
        waitingForResult = false
        onShutterClick(true)
    }

    @Suppress("MagicNumber")
    private fun createShutterButton(context: Context): ShutterButton {
        return ShutterButton(
            context = context,
            relativeScale = 80,
            relativeRadius = 140,
            mode = ShutterMode.FIXED
        ).apply {
            id = 100
            visibility = View.INVISIBLE
            layoutParams = buildLayoutParams()
            setOnClickListener(::onShutterButtonClicked)
            contentDescription = BarcodeCountViewDefaults.shutterButtonContentDescription
        }.also { shutterButton = it }
    }

    @Suppress("MagicNumber")
    private fun createFloatingShutterButton(context: Context): ShutterButton {
        return ShutterButton(
            context = context,
            relativeScale = 56,
            relativeRadius = 112,
            mode = ShutterMode.FLOATING
        ).apply {
            // END|TOP is only the initial placement; updateLayout overwrites x and y from the
            // overlay.
            layoutParams = FrameLayout.LayoutParams(
                shutterButtonSize,
                shutterButtonSize,
                Gravity.END or Gravity.TOP
            )
            visibility = View.INVISIBLE
            setOnClickListener(::onFloatingShutterButtonClicked)
            contentDescription = BarcodeCountViewDefaults.floatingShutterButtonContentDescription
        }.also { floatingShutterButton = it }
    }

    private fun updateLayout() {
        // Only a shown, already created floating button is resized and moved, while the fixed
        // button's params are rebuilt either way.
        if (shouldShowFloatingShutterButton) {
            floatingShutterButton?.let {
                applySize(floatingShutterButtonHolder.container.getSize())
                overlayProvider.value?.let { overlay ->
                    it.overlay = overlay
                    it.x = overlay.left()
                    it.y = overlay.top()
                }
            }
        }

        shutterButton?.layoutParams = buildLayoutParams()
    }

    companion object {
        private val shutterButtonSize = 112.pxFromDp()
    }
}
