// Stand-in for the barcode SDK's shared UI internals: what makes the shutter button of the SDK's views.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import android.content.Context

class ShutterButtonFactory(val context: Context)
