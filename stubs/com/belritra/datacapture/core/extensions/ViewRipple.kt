// Stand-in for the barcode SDK's public view extensions: a ripple drawn over a view when it is touched.
package com.belritra.datacapture.core.extensions

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import com.belritra.datacapture.core.R

fun View.addRippleForeground() {
    foreground = RippleDrawable(
        ColorStateList.valueOf(context.getColor(R.color.sc_default_ripple)),
        null,
        ColorDrawable(Color.WHITE)
    )
}
