// Stand-in for the barcode SDK's internals: the status icon style of a tracked object in a pick state.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import com.belritra.datacapture.barcode.pick.ui.BarcodePickStatusIconStyle

interface BarcodePickStyleElement {
    val statusIconStyle: BarcodePickStatusIconStyle?

    fun statusIconStyle(): BarcodePickStatusIconStyle? = statusIconStyle

    val style: BarcodePickStatusIconStyle? get() = statusIconStyle
}
