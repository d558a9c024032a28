// Stand-in for the barcode SDK's public API: the pick view, built from the parts the view factory makes.
package com.belritra.datacapture.barcode.pick.ui

import android.content.Context
import android.view.ViewGroup
import com.belritra.datacapture.barcode.internal.module.pick.capture.CameraSettingsHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.BarcodePickBasicOverlay
import com.belritra.datacapture.barcode.internal.module.pick.ui.datacaptureview.DataCaptureViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.guidances.GuidanceViewHolder
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.BarcodePickDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.ElementsProvider
import com.belritra.datacapture.barcode.internal.module.ui.exitbutton.ExitButtonPlacement
import com.belritra.datacapture.barcode.internal.module.ui.shutterbutton.ShutterButtonPlacement
import com.belritra.datacapture.barcode.pick.capture.BarcodePick
import com.belritra.datacapture.core.capture.DataCaptureContext

class BarcodePickView(
    appContext: Context,
    parentView: ViewGroup,
    dataCaptureContext: DataCaptureContext,
    pick: BarcodePick,
    settings: BarcodePickViewSettings,
    cameraSettingsHolder: CameraSettingsHolder,
    elementsProvider: ElementsProvider,
    highlightDrawer: BarcodePickDrawer,
    dataCaptureViewHolder: DataCaptureViewHolder,
    shutterButtonPlacement: ShutterButtonPlacement,
    exitButtonPlacement: ExitButtonPlacement,
    guidanceViewHolder: GuidanceViewHolder,
    overlay: BarcodePickBasicOverlay
)
