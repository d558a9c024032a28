// Stand-in for the barcode SDK's count view internals: the status modes (when the count view shows the barcodes' statuses), which the status view's switch table is built over.
package com.belritra.datacapture.barcode.internal.module.count.ui.status

enum class StatusMode {
    Always,
    OnDemand
}
