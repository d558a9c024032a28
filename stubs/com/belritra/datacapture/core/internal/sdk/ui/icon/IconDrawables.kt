// Stand-in for the barcode SDK's core: the drawable of an icon (none: the icons' drawing is the SDK's).
package com.belritra.datacapture.core.internal.sdk.ui.icon

import android.content.Context
import android.graphics.drawable.Drawable
import com.belritra.datacapture.core.ui.icon.BelritraIcon

fun getDrawable(icon: BelritraIcon, context: Context): Drawable? = null
