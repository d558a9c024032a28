// Stand-in for the barcode SDK's internal icon drawing: the SDK's icon artwork is not here, so an icon draws nothing.
package com.belritra.datacapture.core.internal.sdk.ui.icon

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.ui.icon.BelritraIcon

fun BelritraIcon.getDrawable(context: Context): Drawable = ColorDrawable(Color.TRANSPARENT)
