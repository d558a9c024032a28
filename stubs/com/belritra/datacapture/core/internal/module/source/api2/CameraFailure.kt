// Stand-in for the barcode SDK's Camera2 internals: a session that the camera could not start.
package com.belritra.datacapture.core.internal.module.source.api2

internal object CameraFailure
