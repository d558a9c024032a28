// Stand-in for the barcode SDK's internals: the gestures on the spark scan mini preview.
package com.belritra.datacapture.barcode.internal.module.spark.ui

enum class SparkScanGesture {
    CLICK,
    ZOOM_IN,
    ZOOM_OUT
}
