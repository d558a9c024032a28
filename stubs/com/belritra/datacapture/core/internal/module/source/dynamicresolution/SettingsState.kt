// Stand-in for the barcode SDK's dynamic resolution internals: whether dynamic resolution is on, and with which settings.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

internal interface SettingsState {
    val settings: DynamicResolutionSettings
}
