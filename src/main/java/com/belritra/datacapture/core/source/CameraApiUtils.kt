/*
 * Maps the numeric "api" property of CameraSettings to a NativeCameraApi value.
 */
package com.belritra.datacapture.core.source

import com.belritra.datacapture.core.internal.module.source.NativeCameraApi

fun CameraSettings.getCameraApi(): NativeCameraApi? = when (getProperty("api")) {
    1 -> NativeCameraApi.CAMERA1
    2 -> NativeCameraApi.CAMERA2
    else -> null
}
