// Stand-in for the barcode SDK's internals: the camera position and settings the pick view starts its camera with.
package com.belritra.datacapture.barcode.internal.module.pick.capture

import com.belritra.datacapture.core.source.CameraPosition
import com.belritra.datacapture.core.source.CameraSettings

class CameraSettingsHolder(position: CameraPosition, settings: CameraSettings)
