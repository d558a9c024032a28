// Stand-in for the barcode SDK's internal Android environment: the application context, set by whoever starts the SDK.
package com.belritra.datacapture.core.internal.sdk

import android.content.Context

object AppAndroidEnvironment {
    lateinit var applicationContext: Context
}
