// Stand-in for the barcode SDK's internals: the shutter button of a capture view.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import android.content.Context
import android.view.View

class ShutterButtonView(context: Context) : View(context)
