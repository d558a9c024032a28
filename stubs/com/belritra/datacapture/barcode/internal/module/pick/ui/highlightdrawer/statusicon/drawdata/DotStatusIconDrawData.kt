// Stand-in for the barcode SDK's internals: places the status icon of a dot highlight at the centre of the mapped barcode.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata

import android.content.Context
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickCachedElementsProvider
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import com.belritra.datacapture.core.common.geometry.Quadrilateral

class DotStatusIconDrawData(
    context: Context,
    mapper: (Quadrilateral) -> Quadrilateral,
    elementsCache: BarcodePickCachedElementsProvider,
    highlightStyle: BarcodePickViewHighlightStyle.DotWithIcons
) : CenteredStatusIconDrawData(mapper)
