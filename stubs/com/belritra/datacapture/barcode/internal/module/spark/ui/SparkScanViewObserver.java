// Stand-in for the barcode SDK's internals: an observer of a spark scan view.
package com.belritra.datacapture.barcode.internal.module.spark.ui;

public interface SparkScanViewObserver {
}
