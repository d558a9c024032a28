/*
 * Supplies, on each call, a fixed color parsed from a hex string.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Color

internal object DimColorProvider : Function0<Int> {
    override fun invoke(): Int {
        return Color.parseColor("#4D000000")
    }
}
