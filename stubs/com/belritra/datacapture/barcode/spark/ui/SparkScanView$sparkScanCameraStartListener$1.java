// Stand-in for the barcode SDK's public API: the camera start listener that the spark scan view hands its camera manager.
package com.belritra.datacapture.barcode.spark.ui;

public class SparkScanView$sparkScanCameraStartListener$1 {
}
