// Stand-in for the barcode SDK's internals: the pick view settings' defaults.
package com.belritra.datacapture.barcode.internal.sdk.pick.ui

object BarcodePickViewSettingsDefaults {
    const val highlightSizeToTapAreaFactor: Float = 1.5f
    const val iconPadding: Float = 4f
}
