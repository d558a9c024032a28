// Stand-in for the barcode SDK's Camera2 internals: the control of a running capture session.
package com.belritra.datacapture.core.internal.module.source.api2

internal interface CaptureSessionControl
