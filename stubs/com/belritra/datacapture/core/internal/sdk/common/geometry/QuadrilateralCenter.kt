// Stand-in for the barcode SDK's internal geometry helpers: a quadrilateral's centre as a property.
package com.belritra.datacapture.core.internal.sdk.common.geometry

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.common.geometry.Quadrilateral

val Quadrilateral.center: Point
    get() = getCenter()
