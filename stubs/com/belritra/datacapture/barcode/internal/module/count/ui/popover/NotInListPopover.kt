// Stand-in for the barcode SDK's count view internals: the not-in-list popover, its view and its buttons.
package com.belritra.datacapture.barcode.internal.module.count.ui.popover

import android.content.Context
import android.util.Size
import android.view.View
import android.widget.LinearLayout
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.ui.view.BarcodeCountNotInListActionSettings
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverBounds
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverLayout
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverOrientation
import com.belritra.datacapture.barcode.internal.module.ui.popover.PopoverSelection
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

interface NotInListPopoverController

interface NotInListPopoverListener

interface NotInListPopover {
    val context: Context
    val listener: NotInListPopoverListener
    val popover: NotInListPopoverView?
    var selection: PopoverSelection?
    val popoverPositioner: PopoverPositioner
    val controller: NotInListPopoverController

    fun applyButtonSettings(buttons: List<View>)
}

interface PopoverPositioner {
    fun place(bounds: PopoverBounds, selection: PopoverSelection): PopoverLayout
}

class NotInListPopoverView(context: Context) : LinearLayout(context) {

    fun updateButton(index: Int, enabled: Boolean): Boolean {
        val button = getChildAt(index) ?: return false
        if (button.isEnabled == enabled) {
            return false
        }
        button.isEnabled = enabled
        return true
    }

    fun setOrientation(orientation: PopoverOrientation) {
        this.orientation = if (orientation == PopoverOrientation.HORIZONTAL) HORIZONTAL else VERTICAL
    }

    fun measure(orientation: PopoverOrientation): Size {
        val current = this.orientation
        setOrientation(orientation)
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        this.orientation = current
        return Size(measuredWidth, measuredHeight)
    }

    companion object {
        val popoverSizeLazy: Lazy<Int> = lazy { 40.pxFromDp() }
    }
}

object PopoverButtonFactory {
    fun create(
        context: Context,
        settings: BarcodeCountNotInListActionSettings,
        colorScheme: NativeBarcodeCountBasicOverlayColorScheme,
        listener: NotInListPopoverListener
    ): List<View> = emptyList()
}
