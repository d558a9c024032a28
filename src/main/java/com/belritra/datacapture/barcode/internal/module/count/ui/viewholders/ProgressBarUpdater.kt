/*
 * A function object that ignores its ViewGroup argument and pushes the stored primary and
 * secondary progress into the holder's progress bar, refreshing it after each; nothing happens
 * while that bar is null.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import android.view.ViewGroup

internal class ProgressBarUpdater(
    private val viewHolder: ProgressBarViewHolder,
    private val progress: Int,
    private val secondaryProgress: Int
) : (ViewGroup) -> Unit {

    override fun invoke(ignored: ViewGroup) {
        viewHolder.progressBar?.run {
            primaryProgress = progress
            refresh()
        }

        viewHolder.progressBar?.run {
            this.secondaryProgress = this@ProgressBarUpdater.secondaryProgress
            refresh()
        }
    }
}
