// Stand-in for the barcode SDK's internals: the positioner of the exit button (nothing calls it here, so it places nothing).
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

import android.view.View
import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner

class ExitButtonPositioner : ViewPositioner {
    override fun positionView(view: View, parent: ViewGroup) {
    }
}
