/*
 * Chooses the brush for a tracked barcode by resolving its indicator status as if it were scanned.
 * The overlay style and color scheme decide whether the manager's brush handler is used as is or
 * some statuses get fixed brushes.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Color
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.core.ui.style.Brush

internal class ScanStatusBrushProvider(val manager: BarcodeIndicatorManager) {
    fun getBrush(barcode: TrackedBarcode): Brush? {
        // The indicator status is always resolved for BarcodeScanState.SCANNED.
        val currentStatus = manager.getIndicatorStatus(barcode, BarcodeScanState.SCANNED)
        // With the DOT style or the ACCESSIBLE scheme, the brush handler decides for every status,
        // and no fixed colors are used.
        return if (manager.overlayStyle == NativeBarcodeCountBasicOverlayStyle.DOT ||
            manager.colorScheme == NativeBarcodeCountBasicOverlayColorScheme.ACCESSIBLE
        ) {
            manager.brushHandler.getBrush(barcode, currentStatus)
        } else {
            // Otherwise, Highlighted and Recognized get a fixed fill with a transparent stroke of
            // zero width. Any other status, for example Highlighted under DOT, still goes to the
            // brush handler.
            when (currentStatus) {
                BarcodeIndicatorStatus.Highlighted ->
                    Brush(
                        0xFF2EC1CE.toInt(),
                        Color.TRANSPARENT,
                        0f
                    )

                BarcodeIndicatorStatus.Recognized ->
                    Brush(
                        0xFFFA4446.toInt(),
                        Color.TRANSPARENT,
                        0f
                    )

                else -> manager.brushHandler.getBrush(barcode, currentStatus)
            }
        }
    }
}
