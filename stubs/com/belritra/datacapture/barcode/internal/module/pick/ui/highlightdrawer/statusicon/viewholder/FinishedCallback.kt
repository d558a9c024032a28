// Stand-in for the barcode SDK's internals: the callback of a status icon animation that needs nothing done at its end.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.viewholder

object FinishedCallback : () -> Unit {
    val instance: FinishedCallback get() = this

    override fun invoke() {
    }
}
