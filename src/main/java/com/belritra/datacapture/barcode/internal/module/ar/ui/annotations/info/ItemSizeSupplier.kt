/*
 * Supplies 20 dp converted to pixels by pxFromDp, as a function usable as an Int lazy initializer.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal data object ItemSizeSupplier : () -> Int {
    override fun invoke(): Int = 20.pxFromDp()
}
