/*
 * Shows a message in a rounded, colored box that fades in, stays for ToastConstants.hideDelay,
 * then fades out. showMessage sets the text and colors, then takes one of two paths. If the toast
 * is invisible, it fades in and then schedules a hide. If the toast is already visible, it cancels
 * the running alpha animation and shows at full opacity. scheduleHide posts the delayed fade-out,
 * and isFadingOut marks that fade-out as running, so a new message arriving during it restarts the
 * hide timer.
 */
package com.belritra.datacapture.barcode.internal.module.spark.ui.toast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.postDelayed
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.internal.module.spark.ui.ToastConstants

@SuppressLint("ViewConstructor")
internal class ToastView(context: Context) : FrameLayout(context) {

    val messageView: TextView

    private var isFadingOut = false

    init {
        View.inflate(context, R.layout.sc_spark_scan_toast_view, this)

        // RoundRectShape takes an x and a y radius for each of the four corners, which is why
        // eight values are given.
        val draw = RoundRectShape(
            // Make independent corners all the same size
            FloatArray(8) { ToastConstants.cornerRadius.toFloat() },
            // No inner rect
            null,
            // No inner radii
            null
        )

        background = ShapeDrawable(draw)
        // Starts invisible so that the first showMessage takes the fade-in branch.
        isInvisible = true

        // The !! throws if the inflated layout has no toastText view.
        messageView = findViewById(R.id.toastText)!!
    }

    fun showMessage(messageText: String, backgroundColor: Int, textColor: Int) {
        this.messageView.text = messageText
        (background as ShapeDrawable).apply {
            // This relies on the background still being the ShapeDrawable set in init; any other
            // background makes the cast throw.
            paint.color = backgroundColor
        }
        messageView.setTextColor(textColor)
        // A toast already showing gets no new fade-in, and a hide timer only if it was fading out;
        // an earlier hide delay that is still pending keeps running.
        if (isInvisible) {
            alpha = 0f
            isVisible = true
            animateAlpha(1f) {
                scheduleHide()
            }
        } else {
            // Read before the cancel, so the choice below uses the state at call time.
            val wasFadingOut = isFadingOut
            with(animate()) {
                cancel()
            }

            alpha = 1f
            isVisible = true
            if (wasFadingOut) {
                isFadingOut = false
                scheduleHide()
            }
        }
    }

    private fun scheduleHide() {
        postDelayed(ToastConstants.hideDelay) {
            isFadingOut = true
            animateAlpha(0f) {
                isFadingOut = false
                isInvisible = true
            }
        }
    }

    fun animateAlpha(alpha: Float, endAction: () -> Unit) {
        with(animate()) {
            // Each call replaces the listener on the view's shared animator, so only the latest
            // end action stays attached.
            alpha(alpha).setListener(ToastAnimatorListener(endAction))
        }
    }
}
