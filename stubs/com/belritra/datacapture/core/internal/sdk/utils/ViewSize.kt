// Stand-in for the barcode SDK's internal view helpers: a view's laid-out size.
package com.belritra.datacapture.core.internal.sdk.utils

import android.view.View
import com.belritra.datacapture.core.common.geometry.Size2

fun View.getSize(): Size2 = Size2(width, height)
