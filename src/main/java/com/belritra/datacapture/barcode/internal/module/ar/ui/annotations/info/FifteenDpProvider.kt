/*
 * Lazy initializer giving the pixel value pxFromDp returns for 15; used as the tip width.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal object FifteenDpProvider : () -> Int {

    override fun invoke(): Int {
        return 15.pxFromDp()
    }
}
