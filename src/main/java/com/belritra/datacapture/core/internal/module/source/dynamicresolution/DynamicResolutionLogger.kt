package com.belritra.datacapture.core.internal.module.source.dynamicresolution

import com.belritra.datacapture.core.internal.module.source.NativeCameraSettingsDefaults
import com.belritra.datacapture.core.internal.module.utils.Logger
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import com.belritra.datacapture.core.internal.sdk.common.async.MainThreadHelper

internal object DynamicResolutionLogger {

    private val mainThreadHelper = MainThreadHelper()

    private val loggingEnabled: Boolean =
        NativeCameraSettingsDefaults.dynamicResolutionLogging()

    /**
     * Logs [message] if dynamic resolution logging is enabled.
     */
    fun log(message: String) {
        if (loggingEnabled) {
            Logger.log("Dynamic resolution - $message")
        }
    }

    /**
     * Shows a toast message with [message] and logs it, if dynamic resolution
     * logging is enabled.
     */
    fun logWithToast(message: String) {
        // Toasts are posted to the main thread because they must be shown from there; the message
        // is logged under the same flag either way.
        val context = AppAndroidEnvironment.applicationContext
        if (loggingEnabled) {
            mainThreadHelper.runOnMainThread(
                action = ShowToastAction(context, message)
            )
        }
        log(message)
    }
}
