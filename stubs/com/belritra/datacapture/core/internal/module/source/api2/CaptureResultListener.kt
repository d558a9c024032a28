// Stand-in for the barcode SDK's Camera2 internals: who hears of capture results.
package com.belritra.datacapture.core.internal.module.source.api2

internal interface CaptureResultListener {
    fun onResult(result: CaptureResultData)

    fun onShutter(timestamp: Long)
}
