// Stand-in for the barcode SDK's internals: the shutter button's factory and the positioner that places it.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner

class ShutterButtonPlacement(factory: ShutterButtonFactory, positioner: ViewPositioner)
