/*
 * Supplies the 12 dp gap, in pixels, that BodyRowView splits between two icons when a row has no
 * text.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.internal.sdk.utils.pxFromDp

internal data object SpacingSupplier : () -> Int {
    override fun invoke(): Int = 12.pxFromDp()
}
