// Stand-in for the barcode SDK's internals: places a view in its parent.
package com.belritra.datacapture.barcode.internal.module.ui.viewpositioner

import android.view.View
import android.view.ViewGroup

interface ViewPositioner {
    fun positionView(view: View, parent: ViewGroup)
}
