// Stand-in for the barcode SDK's count view internals: the margins and preview size the count view's buttons are laid out by.
package com.belritra.datacapture.barcode.internal.module.count.ui.viewholders

import com.belritra.datacapture.core.common.geometry.Size2

internal interface BarcodeCountViewUiLayoutHelper {
    fun getBottomMarginSmall(): Int
    fun getBottomMarginLarge(): Int
    fun getMarginSmall(): Int
    fun getExitButtonMargin(): Int
    fun getShutterMargin(): Int
    fun getPreviewSize(): Size2
}
