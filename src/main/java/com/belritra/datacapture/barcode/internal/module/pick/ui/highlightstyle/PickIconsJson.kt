package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import com.belritra.datacapture.barcode.pick.capture.BarcodePickState
import com.belritra.datacapture.core.internal.sdk.AppAndroidEnvironment
import com.belritra.datacapture.core.internal.sdk.extensions.toBase64
import org.json.JSONArray
import org.json.JSONObject

/**
 * Internal helper to build JSON icon payloads during icon injection to the
 * serialized style JSON. Returns null when no state has an icon.
 */
internal fun buildIconsArray(iconProvider: (BarcodePickState) -> BarcodePickIcon): JSONArray? {
    // States whose icon is EmptyIcon or whose bitmap cannot be resolved are skipped, so the array
    // may cover fewer states than exist.
    val array = JSONArray()
    BarcodePickState.values().forEach { pickState ->
        val icon = iconProvider(pickState)
        if (icon != EmptyIcon) {
            val bitmap = IconBitmapResolver.resolve(
                icon = icon,
                context = AppAndroidEnvironment.applicationContext,
            )
            if (bitmap != null) {
                array.put(
                    JSONObject().apply {
                        put("barcodePickState", pickState.toJsonString())
                        put("icon", bitmap.toBase64())
                    }
                )
            }
        }
    }
    // An empty array is turned into null, which tells the caller to leave the key out.
    return if (array.length() > 0) array else null
}
