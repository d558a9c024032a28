// Stand-in for the barcode SDK's public API: the sizes of the spark scan mini preview.
package com.belritra.datacapture.barcode.spark.ui;

public enum SparkScanMiniPreviewSize {
  REGULAR,
  EXPANDED
}
