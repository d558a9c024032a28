/*
 * Builds one indicator view in the IndicatorOnly style, sized to the indicator diameter, and
 * places it at slot index of count along the cluster's vector. It is meant to be passed as the
 * factory to getOrCreateView, which adds the view to the container. Unlike the factories in
 * updateIndicators, it sets no cluster info, and the one scale value serves both as spacing and as
 * the view's scale.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.view.ViewGroup

internal class IndicatorOnlyViewFactory(
    private val owner: IndicatorLayerController,
    private val cluster: ClusterIndicator,
    private val index: Int,
    private val scale: Float,
    private val count: Int
) : () -> IndicatorItem {
    override fun invoke(): IndicatorItem {
        val indicatorSize = BarcodeIndicatorDefaults.diameter.toInt()
        return IndicatorItem(
            owner.container.context,
            presentationMode = owner.displayMode
        ).also {
            it.layoutParams = ViewGroup.LayoutParams(
                indicatorSize,
                indicatorSize
            )
            it.style = IndicatorStyle.IndicatorOnly
            val position = ClusterIndicator.calculatePosition(
                index,
                cluster.center,
                scale,
                count,
                cluster.normalizedVector
            )
            owner.positionIndicator(it, position, scale)
        }
    }
}
