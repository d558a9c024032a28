// Stand-in for the barcode SDK's shared UI internals: the shutter button's factory and positioner.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner

class ShutterButtonPlacement(
    val factory: ShutterButtonFactory,
    val positioner: ViewPositioner,
)
