// Stand-in for the barcode SDK's shared UI internals: the progress bar of the SDK's views.
package com.belritra.datacapture.barcode.internal.module.ui

import android.content.Context

class ProgressBar(context: Context) : android.widget.ProgressBar(context) {

    var primaryProgress: Int
        get() = progress
        set(value) {
            progress = value
        }

    fun refresh() = invalidate()
}
