// Stand-in for the barcode SDK's internals: the icon that stands for "the style's own icon", which draws nothing itself.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import android.content.Context
import android.graphics.drawable.Drawable

object DefaultIcon : BarcodePickIcon {
    override fun createDrawable(context: Context): Drawable? = null

    override fun toJson(): String? = null
}
