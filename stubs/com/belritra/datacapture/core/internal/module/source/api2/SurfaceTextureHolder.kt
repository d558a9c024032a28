// Stand-in for the barcode SDK's Camera2 internals: a preview surface drawn into a texture.
package com.belritra.datacapture.core.internal.module.source.api2

import android.graphics.SurfaceTexture
import android.view.Surface

internal class SurfaceTextureHolder(val surfaceTexture: SurfaceTexture) : PreviewSurfaceHolder {
    val surface: Surface by lazy { Surface(surfaceTexture) }
}
