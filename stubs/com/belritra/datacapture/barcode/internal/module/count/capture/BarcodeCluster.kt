// Stand-in for the barcode SDK's count internals: a cluster of tracked barcodes, with its native counterpart.
package com.belritra.datacapture.barcode.internal.module.count.capture

import com.belritra.datacapture.barcode.batch.data.TrackedBarcode
import com.belritra.datacapture.barcode.tracking.internal.module.data.NativeCluster

class BarcodeCluster(val nativeCluster: NativeCluster, val barcodes: List<TrackedBarcode>)
