// Stand-in for the barcode SDK's Camera2 internals: a Camera2 device's traits; there is no device here, so it offers no resolutions.
package com.belritra.datacapture.core.internal.module.source.api2

import android.util.Size

internal class Camera2CameraInfo : CameraDeviceInfo {
    fun previewResolutions(): List<Size> = emptyList()
}
