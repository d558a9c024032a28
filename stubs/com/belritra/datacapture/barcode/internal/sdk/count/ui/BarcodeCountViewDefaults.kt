// Stand-in for the barcode SDK's count view internals: the count view's default settings.
package com.belritra.datacapture.barcode.internal.sdk.count.ui

internal object BarcodeCountViewDefaults {
    const val shouldShowExitButton = true
    const val shouldShowListButton = true
    const val shouldShowListProgressBar = true
    const val shouldShowShutterButton = true
    const val shouldShowFloatingShutterButton = false
    const val singleScanButtonContentDescription = "Single scan"
    const val exitButtonContentDescription = "Exit"
    const val shutterButtonContentDescription = "Shutter"
    const val floatingShutterButtonContentDescription = "Floating shutter"
}
