// Stand-in for the barcode SDK's internal icon drawing: the same drawable, with the icon as an argument.
package com.belritra.datacapture.core.internal.sdk.ui.icon

import android.content.Context
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.ui.icon.BelritraIcon

fun getDrawable(icon: BelritraIcon, context: Context): Drawable = icon.getDrawable(context)
