package com.belritra.datacapture.barcode.internal.module.count.ui.cluster

import android.content.Context

/**
 * Creates the cluster view for the captured context; the passed context is not used.
 */
class ClusterViewFactory(private val context: Context) : (Context) -> ClusterView {
    /**
     * Ignores the context it is invoked with and always builds the view on the context captured at
     * construction.
     */
    override fun invoke(it: Context): ClusterView {
        return ClusterView(context)
    }
}
