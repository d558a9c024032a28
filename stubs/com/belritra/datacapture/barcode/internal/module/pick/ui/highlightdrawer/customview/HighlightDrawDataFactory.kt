// Stand-in for the barcode SDK's internals: builds the custom view drawer's draw data.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import android.view.View
import com.belritra.datacapture.barcode.batch.data.TrackedObject
import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle

interface HighlightDrawDataFactory {
    fun createDrawData(
        view: View,
        trackedObject: TrackedObject,
        pickState: BarcodePickState,
        highlightStyle: BarcodePickViewHighlightStyle.CustomView
    ): HighlightDrawData
}
