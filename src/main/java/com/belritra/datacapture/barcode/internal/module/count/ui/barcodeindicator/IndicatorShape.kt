/*
 * Pairs a path outline with a fill brush that may be null.
 */
package com.belritra.datacapture.barcode.internal.module.count.ui.barcodeindicator

import android.graphics.Path
import com.belritra.datacapture.core.ui.style.Brush

internal class IndicatorShape(
    val path: Path,
    val fillBrush: Brush?
)
