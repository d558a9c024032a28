// Stand-in for the barcode SDK's count view internals: the count view's exit and list buttons, plain views.
package com.belritra.datacapture.barcode.internal.module.count.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class ExitButton(context: Context) : View(context)

class ListButton(context: Context) : FrameLayout(context) {
    val countLabel: TextView? = TextView(context).also { addView(it) }
}
