// Stand-in for the barcode SDK's internals: whether the custom view drawer paints its debug shapes.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

class DebugSettings(val drawDebugInfo: Boolean)
