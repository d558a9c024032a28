// Stand-in for the barcode SDK's internals: the exit button's factory and the positioner that places it.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

import com.belritra.datacapture.barcode.internal.module.ui.viewpositioner.ViewPositioner

class ExitButtonPlacement(factory: ExitButtonFactory, positioner: ViewPositioner)
