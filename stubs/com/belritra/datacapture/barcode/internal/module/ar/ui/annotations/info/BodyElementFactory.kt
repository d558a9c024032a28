// Stand-in for the barcode SDK's AR internals: the context and data of an info annotation's body.
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import android.content.Context
import com.belritra.datacapture.barcode.ar.ui.annotations.BarcodeArBodyElementDataHolder

internal class BodyElementFactory(
    val context: Context,
    val dataProvider: () -> BarcodeArBodyElementDataHolder,
)
