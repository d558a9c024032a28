// Stand-in for the barcode SDK's count view internals: the container a view holder puts its view in, once.
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.view.View
import android.view.ViewGroup

internal class ViewContainer<T : ViewGroup>(val container: T) {

    fun <V : View> ensureView(view: V?, factory: () -> V) {
        if (view == null) {
            container.addView(factory())
        }
    }

    fun post(action: () -> Unit) {
        container.post { action() }
    }
}
