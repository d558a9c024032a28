// Stand-in for the barcode SDK's public API: a brush as JSON, its colours as the JSON layer writes them.
package com.belritra.datacapture.core.ui.style

import com.belritra.datacapture.core.internal.sdk.utils.toColorJsonValue
import org.json.JSONObject

object BrushSerializer {
    @JvmStatic
    fun toJson(brush: Brush): String = JSONObject()
        .put("fillColor", brush.fillColor.toColorJsonValue())
        .put("strokeColor", brush.strokeColor.toColorJsonValue())
        .put("strokeWidth", brush.strokeWidth.toDouble())
        .toString()
}
