// Stand-in for the barcode SDK's internals: the icon that stands for "no icon set".
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.drawable.Drawable

object EmptyIcon : BarcodePickIcon {
    override fun createDrawable(context: Context): Drawable? = null

    override fun toJson(): String? = null
}
