// Stand-in for the barcode SDK's internal Android environment: the application context (nothing starts the SDK here, so it is never set).
package com.belritra.datacapture.core.internal.sdk

import android.content.Context

object AppAndroidEnvironment {
    lateinit var applicationContext: Context
}
