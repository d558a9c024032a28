// Stand-in for the barcode SDK's internals: builds the shutter button of a capture view.
package com.belritra.datacapture.barcode.internal.module.ui.shutterbutton

import android.content.Context

class ShutterButtonFactory(context: Context)
