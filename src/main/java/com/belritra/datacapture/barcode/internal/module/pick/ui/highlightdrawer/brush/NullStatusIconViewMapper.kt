/*
 * Supplies no status icon drawer for any container, so brush views get no status icons.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import android.widget.FrameLayout
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer

internal object NullStatusIconViewMapper : (FrameLayout) -> StatusIconDrawer? {
    override fun invoke(frameLayout: FrameLayout) = null
}
