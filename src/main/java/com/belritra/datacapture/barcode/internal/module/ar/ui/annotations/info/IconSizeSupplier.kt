/*
 * Supplies the 20 dp icon side in pixels, as the lazy initializer for BodyRowView's icon size.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal data object IconSizeSupplier : () -> Int {
    override fun invoke(): Int = 20.pxFromDp()
}
