// Stand-in for the barcode SDK's Camera2 internals: the state a session callback keeps.
package com.belritra.datacapture.core.internal.module.source.api2

internal class CameraSessionState {
    @Volatile
    var awaitingReady = false
}
