// Stand-in for the barcode SDK's internals: builds the exit button of a capture view.
package com.belritra.datacapture.barcode.internal.module.ui.exitbutton

import android.content.Context

class ExitButtonFactory(context: Context)
