package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

import com.belritra.datacapture.core.common.geometry.Point
import com.belritra.datacapture.core.internal.sdk.common.geometry.contains

/**
 * Decides whether a resolved tap is handled. The off-screen hit is not consulted.
 */
internal object DrawDataHitTester : Function3<BrushDrawData?, BrushDrawData?, Point, Boolean> {
    override fun invoke(
        onScreenHit: BrushDrawData?,
        offScreenHit: BrushDrawData?,
        location: Point
    ): Boolean {
        return when {
            // If there isn't an object on screen you can't handle the tap
            onScreenHit == null -> false
            // Otherwise the tap is handled only when it falls inside the tap shape
            onScreenHit.tapShape?.quadrilateral?.contains(location) == true -> true
            // or not
            else -> false
        }
    }
}
