/*
 * Function object that returns a cluster's own mutable views list, typed as a read-only List.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

internal object ClusterViewsExtractor : (ClusterIndicator) -> List<IndicatorItem> {
    override fun invoke(cluster: ClusterIndicator) = cluster.views
}
