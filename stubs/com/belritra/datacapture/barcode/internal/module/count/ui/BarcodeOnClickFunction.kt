// Stand-in for the barcode SDK's count view internals: what runs when a barcode's indicator is tapped.
package com.belritra.datacapture.barcode.internal.module.count.ui

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode

typealias BarcodeOnClickFunction = (TrackedBarcode) -> Unit
