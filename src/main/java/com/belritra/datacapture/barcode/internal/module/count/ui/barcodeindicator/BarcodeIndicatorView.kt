/*
 * Shows one barcode indicator as a frame that stacks a WarningBackgroundView under an ImageView
 * icon, with both filling the frame. Callers swap the icon, tint it or clear it, and pass a color
 * scheme on to the background. The background's start and stop follow the view's attachment to the
 * window, and setDescription fills the accessibility text.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.content.Context
import android.graphics.LightingColorFilter
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme

internal class BarcodeIndicatorView(context: Context) : FrameLayout(context, null, 0) {

    /**
     * Added before the icon, so FrameLayout draws it underneath.
     */
    internal val warningBackground: WarningBackgroundView = WarningBackgroundView(context).also {
        this.addView(
            it,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
            })
    }
    private val icon =
        ImageView(context).apply {
            setImageResource(R.drawable.sc_ic_barcode_scanned)
            adjustViewBounds = true
        }.also {
            this.addView(
                it,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
                })
        }


    init {
        // Lets the indicator receive clicks and focus.
        isClickable = true
        isFocusable = true
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        warningBackground.start()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        warningBackground.stop()
    }

    fun updateIcon(
            icon: Int?,
            colorScheme: NativeBarcodeCountBasicOverlayColorScheme
    ) {
        // With an icon, any tint is cleared and the scheme goes to the background. With null, the
        // image is emptied and the background keeps its previous scheme.
        if (icon != null) {
            this.icon.setImageResource(icon)
            this.icon.clearColorFilter()
            warningBackground.colorScheme = colorScheme
        } else {
            this.icon.setImageBitmap(null)
            this.icon.clearColorFilter()
        }
    }

    fun updateIconAndTint(
            icon: Int?,
            tintColor: Int?,
            colorScheme: NativeBarcodeCountBasicOverlayColorScheme
    ) {
        // The multiplier -1 has all bits set, so each color channel is kept and tintColor is
        // added, clamped; for example, a channel of 0x40 plus 0x80 gives 0xC0. Unlike updateIcon,
        // the scheme is applied even when the icon is cleared.
        if (icon != null && tintColor != null) {
            this.icon.setImageResource(icon)
            this.icon.colorFilter = LightingColorFilter(-1, tintColor)
        } else {
            this.icon.setImageBitmap(null)
            this.icon.clearColorFilter()
        }
        warningBackground.colorScheme = colorScheme
    }
    fun setDescription(message: Int, barcodeData: String?, status: Int) {
        // message is a format resource that takes the barcode data and the resolved status string
        // as its two arguments.
        contentDescription = resources.getString(
            message,
            barcodeData,
            resources.getString(status)
        )
    }
}
