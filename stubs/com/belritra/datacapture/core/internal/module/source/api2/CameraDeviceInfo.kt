// Stand-in for the barcode SDK's Camera2 internals: what is known of a camera device.
package com.belritra.datacapture.core.internal.module.source.api2

internal interface CameraDeviceInfo
