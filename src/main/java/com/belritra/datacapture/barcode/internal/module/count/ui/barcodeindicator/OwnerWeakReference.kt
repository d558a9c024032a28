/*
 * Holds a NotInListPresenter only weakly, acting as a popover controller, so the presenter may be
 * garbage collected.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import com.belritra.datacapture.barcode.internal.module.count.ui.popover.NotInListPopoverController
import java.lang.ref.WeakReference

class OwnerWeakReference(owner: NotInListPresenter) : NotInListPopoverController {
    val ownerRef = WeakReference(owner)
}
