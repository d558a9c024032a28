// Stand-in for the barcode SDK's public API: the styles of a pick status icon.
package com.belritra.datacapture.barcode.pick.ui

import android.graphics.Bitmap
import com.belritra.datacapture.core.ui.icon.BelritraIcon

sealed class BarcodePickStatusIconStyle(val text: String) {

    class BarcodePickStatusIconStyleWithIcon(text: String, val icon: Bitmap) :
        BarcodePickStatusIconStyle(text)

    class BarcodePickStatusIconStyleWithColors(
        text: String,
        val iconBackgroundColor: Int,
        val iconColor: Int
    ) : BarcodePickStatusIconStyle(text)

    class BarcodePickStatusIconStyleWithBelritraIcon(text: String, val icon: BelritraIcon) :
        BarcodePickStatusIconStyle(text)
}
