// Stand-in for the barcode SDK's internals: the button of the spark scan mini preview.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

import android.content.Context
import android.widget.ImageButton

class MiniPreviewButton(context: Context) : ImageButton(context)
