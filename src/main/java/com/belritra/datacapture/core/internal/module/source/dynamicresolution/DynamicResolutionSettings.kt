/*
 * Bundles two thresholds, a measuring interval in milliseconds and a resolution label.
 */
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

internal data class DynamicResolutionSettings(
    val lowFpsBar: Int,
    val highPreviewOffsetBar: Int,
    val measuringIntervalMillis: Int,
    val currentResolution: String
)
