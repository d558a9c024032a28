// Stand-in for the barcode SDK's count view internals: sizes, margins and ids of the count view's buttons.
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.view.View
import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal object LayoutConstants {
    val exitButtonMargin = 16.pxFromDp()
    val exitButtonId = View.generateViewId()
    val listButtonWidth = 48.pxFromDp()
    val listButtonHeight = 48.pxFromDp()
    val shutterSize = 80.pxFromDp()
}
