// Stand-in for the barcode SDK's internals: places the status icon of a custom view placed from its elements at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.HighlightElementsProvider
import com.belritra.datacapture.core.common.geometry.Quadrilateral

class ElementsDrawData(
    elementsProvider: HighlightElementsProvider,
    mapper: (Quadrilateral) -> Quadrilateral
) : CenteredStatusIconDrawData(mapper)
