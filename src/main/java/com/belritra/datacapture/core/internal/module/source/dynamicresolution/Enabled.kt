package com.belritra.datacapture.core.internal.module.source.dynamicresolution

/**
 * Contains the current settings for dynamic resolution.
 *
 * @param settings The current settings for dynamic resolution.
 */
internal data class Enabled(override val settings: DynamicResolutionSettings) : SettingsState
