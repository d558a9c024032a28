/*
 * Lazy initializer giving the pixel value pxFromDp returns for 9; used as the tip height.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal object NineDpProvider : () -> Int {

    override fun invoke(): Int {
        return 9.pxFromDp()
    }
}
