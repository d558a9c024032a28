/*
 * Writes tonemap keys into CaptureRequestSettings only when the requested curve differs from the
 * last one recorded. NONE selects TONEMAP_MODE_FAST. LINEAR, GAMMA22 and SRGB select a contrast
 * curve that uses the same array for the red, green and blue channels. Any exception thrown while
 * writing is logged and rethrown.
 */
package com.belritra.datacapture.core.internal.module.source.api2

import android.hardware.camera2.CaptureRequest
import android.hardware.camera2.params.TonemapCurve
import com.belritra.datacapture.core.internal.module.source.NativeTonemapCurve
import com.belritra.datacapture.core.internal.module.utils.ErrorLogger

internal class TonemapCurveSettings {

    /**
     * Starts at NONE, so a first call with NONE writes nothing and the settings keep whatever
     * tonemap mode they already have.
     */
    var currentCurve = NativeTonemapCurve.NONE

    fun applyTonemapCurve(requestSettings: CaptureRequestSettings, toneMappingCurve: NativeTonemapCurve) {
        if (currentCurve != toneMappingCurve) {
            // The curve is recorded before any write, so a call whose write throws still counts as
            // applied, and a repeated call with the same curve does nothing.
            currentCurve = toneMappingCurve
            if (toneMappingCurve == NativeTonemapCurve.NONE) {
                try {
                    requestSettings[CaptureRequest.TONEMAP_MODE] = CaptureRequest.TONEMAP_MODE_FAST
                } catch (e: Exception) {
                    ErrorLogger.logException("Exception caught in listener method. Rethrowing...", e)
                    throw e
                }
            } else {
                val curve = when (toneMappingCurve) {
                    NativeTonemapCurve.LINEAR -> TonemapCurve(LINEAR_CURVE, LINEAR_CURVE, LINEAR_CURVE)
                    NativeTonemapCurve.GAMMA22 -> TonemapCurve(GAMMA22_CURVE, GAMMA22_CURVE, GAMMA22_CURVE)
                    NativeTonemapCurve.SRGB -> TonemapCurve(SRGB_CURVE, SRGB_CURVE, SRGB_CURVE)
                    else -> null
                }
                // Any other enum value records the curve but leaves the settings untouched.
                if (curve != null) {
                    try {
                        requestSettings[CaptureRequest.TONEMAP_MODE] = CaptureRequest.TONEMAP_MODE_CONTRAST_CURVE
                        requestSettings[CaptureRequest.TONEMAP_CURVE] = curve
                    } catch (e: Exception) {
                        ErrorLogger.logException("Exception caught in listener method. Rethrowing...", e)
                        throw e
                    }
                }
            }
        }
    }

    /**
     * Each array is flattened (input, output) pairs in the range 0 to 1, the layout TonemapCurve
     * expects for a channel.
     */
    private companion object {
        /**
         * Two points mapping 0 to 0 and 1 to 1, giving identity output.
         */
        private val LINEAR_CURVE = floatArrayOf(0f, 0f, 1f, 1f)
        /**
         * Sixteen control points with inputs evenly spaced from 0 to 1.
         */
        private val GAMMA22_CURVE = floatArrayOf(
            0.0000f,
            0.0000f,
            0.0667f,
            0.2920f,
            0.1333f,
            0.4002f,
            0.2000f,
            0.4812f,
            0.2667f,
            0.5484f,
            0.3333f,
            0.6069f,
            0.4000f,
            0.6594f,
            0.4667f,
            0.7072f,
            0.5333f,
            0.7515f,
            0.6000f,
            0.7928f,
            0.6667f,
            0.8317f,
            0.7333f,
            0.8685f,
            0.8000f,
            0.9035f,
            0.8667f,
            0.9370f,
            0.9333f,
            0.9691f,
            1.0000f,
            1.0000f
        )
        /**
         * Holds the same sixteen pairs as GAMMA22_CURVE, so both enum values yield equal curves.
         */
        private val SRGB_CURVE = floatArrayOf(
            0.0000f,
            0.0000f,
            0.0667f,
            0.2920f,
            0.1333f,
            0.4002f,
            0.2000f,
            0.4812f,
            0.2667f,
            0.5484f,
            0.3333f,
            0.6069f,
            0.4000f,
            0.6594f,
            0.4667f,
            0.7072f,
            0.5333f,
            0.7515f,
            0.6000f,
            0.7928f,
            0.6667f,
            0.8317f,
            0.7333f,
            0.8685f,
            0.8000f,
            0.9035f,
            0.8667f,
            0.9370f,
            0.9333f,
            0.9691f,
            1.0000f,
            1.0000f
        )
    }
}
