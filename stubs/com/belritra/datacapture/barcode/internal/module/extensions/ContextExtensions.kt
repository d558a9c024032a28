// Stand-in for the barcode SDK's extension helpers: whether a context lays out right to left.
package com.belritra.datacapture.barcode.internal.module.extensions

import android.content.Context
import android.view.View

fun Context.isRightToLeft(): Boolean = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
