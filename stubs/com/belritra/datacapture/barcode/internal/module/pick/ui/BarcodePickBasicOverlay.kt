// Stand-in for the barcode SDK's internals: the pick view's overlay, the layer its highlight drawers add themselves to.
package com.belritra.datacapture.barcode.internal.module.pick.ui

import android.content.Context
import android.widget.FrameLayout
import com.belritra.datacapture.barcode.pick.capture.BarcodePick
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewSettings

class BarcodePickBasicOverlay(
    context: Context,
    pick: BarcodePick,
    settings: BarcodePickViewSettings
) : FrameLayout(context)
