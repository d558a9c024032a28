/*
 * Reads a possibly null View's current width and height as a Size2.
 */
package com.belritra.datacapture.core.internal.sdk.utils

import android.view.View
import com.belritra.datacapture.core.common.geometry.Size2
import com.belritra.datacapture.core.internal.sdk.common.geometry.SIZE_2_ZERO

/**
 * A null view yields SIZE_2_ZERO instead of throwing.
 */
val View?.size: Size2
    get() = this?.let { Size2(width, height) } ?: SIZE_2_ZERO
