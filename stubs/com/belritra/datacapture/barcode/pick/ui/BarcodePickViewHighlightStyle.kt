// Stand-in for the barcode SDK's public API: the highlight styles of the pick view.
package com.belritra.datacapture.barcode.pick.ui

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickHighlightStyleIconsHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.IconsHolderImpl

sealed class BarcodePickViewHighlightStyle {

    class Dot : BarcodePickViewHighlightStyle()

    class DotWithIcons : BarcodePickViewHighlightStyle() {
        val _iconsHolder: BarcodePickHighlightStyleIconsHolder = IconsHolderImpl()
    }

    class Rectangular : BarcodePickViewHighlightStyle()

    class RectangularWithIcons : BarcodePickViewHighlightStyle() {
        val _iconsHolder: BarcodePickHighlightStyleIconsHolder = IconsHolderImpl()
    }

    class CustomView(val fitViewsToBarcode: Boolean) : BarcodePickViewHighlightStyle()
}
