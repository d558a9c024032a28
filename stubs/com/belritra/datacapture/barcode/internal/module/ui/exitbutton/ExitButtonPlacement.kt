// Stand-in for the barcode SDK's shared UI internals: the exit button's factory and positioner.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

class ExitButtonPlacement(
    val factory: ExitButtonFactory,
    val positioner: ExitButtonPositioner,
)
