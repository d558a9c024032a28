/*
 * Shows a short toast of the prefixed message when invoked, and the logger runs it through its
 * main-thread helper.
 */
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import android.content.Context
import android.widget.Toast

internal class ShowToastAction(
    private val context: Context,
    private val message: String
) : Function0<Unit> {
    override fun invoke() {
        Toast.makeText(context, "Dynamic resolution - $message", Toast.LENGTH_SHORT).show()
    }
}
