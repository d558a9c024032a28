// Stand-in for the barcode SDK's internals: places the status icon of a rectangular highlight at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import com.belritra.datacapture.core.common.geometry.Quadrilateral
import com.belritra.datacapture.core.common.geometry.Size2

class RectangularStatusIconDrawData(
    mapper: (Quadrilateral) -> Quadrilateral,
    minimumHighlightSize: Size2
) : CenteredStatusIconDrawData(mapper)
