// Stand-in for the barcode SDK's internals: builds the pick view's camera preview holder and loading view.
package com.belritra.datacapture.barcode.internal.module.pick.ui.pickviewfactories

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings

object PickViewUtils {
    fun createDataCaptureViewHolder(context: Context, settings: BarcodePickViewSettings): DataCaptureViewHolder =
        DataCaptureViewHolder()

    fun createLoadingViewFactory(context: Context, settings: BarcodePickViewSettings): () -> View =
        { ProgressBar(context) }
}
