// Stand-in for the barcode SDK's count view internals, not in the tree: when the count view shows the barcodes' statuses.
package com.belritra.datacapture.barcode.internal.module.count.ui.status

enum class BarcodeCountStatusMode {
    Always,
    OnDemand
}
