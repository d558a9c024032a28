// Stand-in for the barcode SDK's internals: places the exit button in the top start corner of its parent.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner

class ExitButtonPositioner : ViewPositioner {
    override fun positionView(view: View, parent: ViewGroup) {
        view.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            addRule(RelativeLayout.ALIGN_PARENT_TOP)
            addRule(RelativeLayout.ALIGN_PARENT_START)
        }
    }
}
