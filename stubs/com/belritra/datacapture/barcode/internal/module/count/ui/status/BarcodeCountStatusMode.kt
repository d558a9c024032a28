// Stand-in for the barcode SDK's count view internals: when the count view shows the barcodes' statuses (the status modes).
package com.belritra.datacapture.barcode.internal.module.count.ui.status

typealias BarcodeCountStatusMode = StatusMode
