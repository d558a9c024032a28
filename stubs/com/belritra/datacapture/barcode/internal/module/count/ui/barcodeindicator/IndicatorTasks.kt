// Stand-in for the barcode SDK's count view internals: the work the indicator manager posts to the main thread; where the tree holds it under another name, that.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

internal typealias IndicatorClearTask = RemoveClusterViews

internal typealias ResetIndicatorsTask = RemoveAllClusterViews

internal typealias LoadingStatusTask = SetLoadingStatusAction

internal class IndicatorLayoutTask(private val manager: BarcodeIndicatorManager) : () -> Unit {
    override fun invoke() = manager.statusHolder.updateIndicators()
}

internal class HighlightTask(private val manager: BarcodeIndicatorManager, private val highlighted: Boolean) : () -> Unit {
    override fun invoke() = manager.indicatorViews.values.forEach { it.setHighlighted(highlighted) }
}
