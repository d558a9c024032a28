// Stand-in for the barcode SDK's internals: the holder of the pick view's loading and guidance views.
package com.belritra.datacapture.barcode.internal.module.pick.ui.guidances

import android.content.Context
import android.view.View

class GuidanceViewHolder(
    context: Context,
    loadingViewFactory: () -> View,
    guidanceViewFactory: GuidanceViewFactory
)
