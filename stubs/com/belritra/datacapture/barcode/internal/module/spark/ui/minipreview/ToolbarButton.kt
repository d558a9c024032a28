// Stand-in for the barcode SDK's internals: a button of the spark scan mini preview's toolbar.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.content.Context
import android.widget.ImageButton

class ToolbarButton(context: Context) : ImageButton(context)
