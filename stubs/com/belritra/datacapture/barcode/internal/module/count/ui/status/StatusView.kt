// Stand-in for the barcode SDK's count view internals: the view that shows a barcode's status (a plain view: it shows none here).
package com.belritra.datacapture.barcode.internal.module.count.ui.status

import android.content.Context
import android.view.View
import com.belritra.datacapture.core.internal.sdk.common.async.MainThreadHelper

class StatusView(context: Context) : View(context) {

    fun setItemEnabled(enabled: Boolean) {
        isEnabled = enabled
    }

    fun setStatusVisible(visible: Boolean) {
        visibility = if (visible) VISIBLE else GONE
    }

    fun hideStatus(animated: Boolean) {
        setStatusVisible(false)
    }

    fun setLoadingStatus(isLoading: Boolean, visible: Boolean) {
        setStatusVisible(visible)
    }

    companion object {
        val mainThreadHelper = MainThreadHelper()
    }
}

class StatusIconUpdater(statusView: StatusView, state: StatusCountState) : () -> Unit {
    override fun invoke() {
    }
}
