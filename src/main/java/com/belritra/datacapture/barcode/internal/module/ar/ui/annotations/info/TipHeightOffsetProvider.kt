/*
 * Vertical margin for the tip: tipHeight minus pxFromDp of 1, plus 2 raw pixels; for example, 18 −
 * 2 + 2 = 18.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal object TipHeightOffsetProvider : () -> Int {

    override fun invoke(): Int {
        return InfoAnnotationView.tipHeight - 1.pxFromDp() + 2
    }
}
