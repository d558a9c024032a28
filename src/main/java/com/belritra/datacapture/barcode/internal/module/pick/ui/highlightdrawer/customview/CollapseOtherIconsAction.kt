/*
 * Collapses the expanded status icons of all tracked objects other than the tapped one, by walking
 * the drawer's statusIconViewDrawers map, whose keys are compared against the tapped tracked
 * object id.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.ExpansionState
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder.FinishedCallback

/**
 * When we tap on the status-icon, we should collapse all other expanded status icons
 */
internal class CollapseOtherIconsAction(
    private val drawer: CustomViewHighlightDrawer,
) : (Int) -> Unit {

    override fun invoke(trackedObjectId: Int) {
        drawer.statusIconViewDrawers.forEach {
            // The tapped icon's own entry is left untouched.
            if (it.key != trackedObjectId) {
                // Entries without a view holder are skipped, and FinishedCallback is not invoked
                // for them.
                it.value.viewHolder?.let { holder ->
                    if (holder.expansionState == ExpansionState.Expanded) {
                        holder.animateExpansion(ExpansionState.Collapsed, FinishedCallback)
                    } else {
                        // A holder that is not expanded gets no animation, so FinishedCallback is
                        // invoked directly instead of being handed to animateExpansion.
                        FinishedCallback()
                    }
                }
            }
        }
    }
}
