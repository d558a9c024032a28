// Stand-in for the barcode SDK's AR internals: the context and data of an info annotation's header or footer (none when it has none).
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.content.Context
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArHeaderFooterElementDataHolder

internal class HeaderFooterElementFactory(
    val context: Context,
    val dataProvider: () -> BarcodeArHeaderFooterElementDataHolder?,
)
