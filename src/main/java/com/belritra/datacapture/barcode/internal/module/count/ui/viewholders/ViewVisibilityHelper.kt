/*
 * Sets a count view's panel or enabled state. When the view already matches, onFinished runs at
 * once on the caller's thread; otherwise the change and then onFinished are posted to the holder's
 * container. With no countView the check fails and the post still runs, so onFinished is called
 * without any change.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

internal object ViewVisibilityHelper {

    fun setPanelShown(viewHolder: CountViewHolder, show: Boolean, onFinished: () -> Unit = {}) {
        if (viewHolder.countView?.panelShown == show) {
            onFinished()
            return
        }

        viewHolder.container.post {
            viewHolder.countView?.panelShown = show
            onFinished()
        }
    }

    fun setViewEnabledState(viewHolder: CountViewHolder, enable: Boolean, onFinished: () -> Unit = {}) {
        if (viewHolder.countView?.isEnabled == enable) {
            onFinished()
            return
        }

        viewHolder.container.post {
            viewHolder.countView?.isEnabled = enable
            onFinished()
        }
    }
}
