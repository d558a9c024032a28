// Stand-in for the barcode SDK's internals: places the status icon of a custom view fitted to the barcode at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2

class FitToBarcodeDrawData(
    minimumHighlightSize: Size2,
    mapper: (Quadrilateral) -> Quadrilateral
) : CenteredStatusIconDrawData(mapper)
