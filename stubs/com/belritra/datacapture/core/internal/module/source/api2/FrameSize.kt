// Stand-in for the barcode SDK's Camera2 internals: the frame size asked of the camera, and the least side a preview may have.
package com.belritra.datacapture.core.internal.module.source.api2

internal data class FrameSize(val width: Int, val height: Int, val minSize: Int)
