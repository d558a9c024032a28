// Stand-in for the barcode SDK's count view internals: how an indicator's brush, type, icon and colours follow from its status.
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Color
import com.belritra.datacapture.barcode.R
import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayColorScheme
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountBasicOverlayStyle
import com.belritra.datacapture.barcode.internal.module.count.ui.handlers.BarcodeCountBrushHandler
import com.belritra.datacapture.core.ui.style.Brush

internal class BrushResolver(private val manager: BarcodeIndicatorManager) {
    fun resolve(barcode: TrackedBarcode): Brush? = ScanStatusBrushProvider(manager).getBrush(barcode)
}

class DotBrushProvider(private val handler: BarcodeCountBrushHandler) : (TrackedBarcode, BarcodeIndicatorStatus) -> Brush? {
    override fun invoke(barcode: TrackedBarcode, status: BarcodeIndicatorStatus) = handler.getBrush(barcode, status)
}

class StatusBrushSelector(private val provider: DotBrushProvider, private val barcode: TrackedBarcode) :
    (BarcodeIndicatorStatus) -> Brush? {
    override fun invoke(status: BarcodeIndicatorStatus) = provider(barcode, status)
}

object DotVisibilityRules {
    fun isDotVisible(
        barcode: TrackedBarcode,
        style: NativeBarcodeCountBasicOverlayStyle,
        status: BarcodeIndicatorStatus,
        provider: DotBrushProvider
    ): Boolean = provider(barcode, status)?.let { Color.alpha(it.fillColor) != 0 } ?: false
}

object BarcodeIndicatorColors {
    val acceptedColor = Color.GREEN
    val rejectedColor = Color.RED

    fun isWarningVisible(
        barcode: TrackedBarcode,
        style: NativeBarcodeCountBasicOverlayStyle,
        status: BarcodeIndicatorStatus,
        provider: DotBrushProvider
    ) = false

    fun getBrushType(style: NativeBarcodeCountBasicOverlayStyle, status: BarcodeIndicatorStatus) =
        if (style == NativeBarcodeCountBasicOverlayStyle.DOT) BarcodeIndicatorType.DOT else BarcodeIndicatorType.BACKGROUND

    fun getColorForStatus(status: BarcodeIndicatorStatus, colorScheme: NativeBarcodeCountBasicOverlayColorScheme): Int? =
        R.drawable.sc_ic_barcode_scanned
}
