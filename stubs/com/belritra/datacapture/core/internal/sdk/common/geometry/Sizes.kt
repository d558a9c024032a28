// Stand-in for the barcode SDK's internal geometry helpers: size constants.
package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Size2

val SIZE_2_ZERO = Size2(0f, 0f)
