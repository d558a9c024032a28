// Stand-in for the barcode SDK's internals: the state of a spark scan view.
package com.belritra.datacapture.barcode.internal.module.spark.data

interface SparkScanStateManager
