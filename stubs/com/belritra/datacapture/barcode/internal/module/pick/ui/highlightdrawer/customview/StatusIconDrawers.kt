// Stand-in for the barcode SDK's internals: what the custom view drawer asks of a status icon drawer.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.customview

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.StatusIconDrawer
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.statusicon.drawdata.StatusIconDrawDataFactory
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider.BarcodePickElementsProvider

internal val StatusIconDrawer.elementsProvider: BarcodePickElementsProvider
    get() = elementsCache

internal val StatusIconDrawer.iconDataFactory: StatusIconDrawDataFactory
    get() = drawDataFactory
