// Stand-in for the barcode SDK's count view internals: the parts of the count view that its view holders are.
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.content.Context
import android.view.View
import android.view.ViewGroup

internal interface ExitComponent {
    fun refresh()
    fun ensureView()
}

internal interface CountComponent {
    fun refresh()
    fun ensureView()
}

internal interface ProgressBarComponent {
    fun refresh()
    fun ensureView()
}

internal interface ShutterComponent {
    fun refresh()
    fun ensureView()
}

internal interface CountViewHolder {
    val container: ViewGroup
    val countView: CountView?
}

internal class CountView(context: Context) : View(context) {
    var panelShown = false
}
