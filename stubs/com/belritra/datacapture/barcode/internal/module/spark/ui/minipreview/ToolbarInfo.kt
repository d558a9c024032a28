// Stand-in for the barcode SDK's internals: whether the spark scan mini preview is expanded.
package com.belritra.datacapture.barcode.internal.module.spark.ui.minipreview

interface ToolbarInfo {
    fun isExpanded(): Boolean
}
