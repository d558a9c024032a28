// Stand-in for the barcode SDK's count view internals: what the count view and its buttons tell.
package com.belritra.datacapture.barcode.internal.module.count.ui

interface BarcodeCountViewPresenter {
    fun reset()
    fun update()
    fun clearHighlights()
    fun exitButtonPressed()
    fun listButtonPressed()
    fun shutterButtonPressed()
    fun setStatusModeEnabled(enabled: Boolean)
}
