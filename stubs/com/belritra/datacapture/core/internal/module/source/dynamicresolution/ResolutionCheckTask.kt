// Stand-in for the barcode SDK's dynamic resolution internals: the check that would change the camera's resolution; with no camera it changes nothing.
package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import java.util.TimerTask

internal class ResolutionCheckTask(
    controller: DynamicResolutionController,
    settings: DynamicResolutionSettings
) : TimerTask() {
    override fun run() {
    }
}
