// Stand-in for the barcode SDK's shared UI internals: the shutter button of the SDK's views.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import android.content.Context
import android.view.View

class ShutterButtonView(context: Context) : View(context)
