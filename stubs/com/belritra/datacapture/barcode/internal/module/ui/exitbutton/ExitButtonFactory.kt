// Stand-in for the barcode SDK's shared UI internals: what makes the exit button of the SDK's views.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

import android.content.Context

class ExitButtonFactory(val context: Context)
