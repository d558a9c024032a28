// Stand-in for the barcode SDK's Camera2 internals: a completed capture's result.
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.TotalCaptureResult

internal class CaptureResultData(result: TotalCaptureResult)
