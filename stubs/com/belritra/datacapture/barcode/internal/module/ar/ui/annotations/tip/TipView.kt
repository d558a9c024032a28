// Stand-in for the barcode SDK's AR internals: the tip of an info annotation, an image view that the annotation tints.
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.tip

import android.content.Context
import android.widget.ImageView

internal class TipView(context: Context) : ImageView(context)
