// Stand-in for the barcode SDK's internals: a listener to the state of a spark scan view.
package com.belritra.datacapture.barcode.internal.module.spark.ui;

public interface SparkScanViewListener {
}
