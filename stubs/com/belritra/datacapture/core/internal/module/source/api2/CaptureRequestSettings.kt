// Stand-in for the barcode SDK's Camera2 internals: the settings of a capture request being built.
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CaptureRequest

internal class CaptureRequestSettings(private val builder: CaptureRequest.Builder) {
    operator fun <T> set(key: CaptureRequest.Key<T>, value: T) {
        builder.set(key, value)
    }
}
