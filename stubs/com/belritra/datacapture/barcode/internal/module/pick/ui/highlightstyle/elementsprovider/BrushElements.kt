// Stand-in for the barcode SDK's internals: the icon and brush of a brush highlight.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickBrush
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.BarcodePickIcon

class BrushElements(val icon: BarcodePickIcon, val brush: BarcodePickBrush)
