/*
 * Horizontal margin for the tip: tipWidth minus pxFromDp of 4, plus 2 raw pixels; for example, 30
 * − 8 + 2 = 24.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal object TipWidthOffsetProvider : () -> Int {

    override fun invoke(): Int {
        return InfoAnnotationView.tipWidth - 4.pxFromDp() + 2
    }
}
