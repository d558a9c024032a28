/*
 * Connects the public highlight styles to the internal icon code. applyIconsToJson takes the
 * style's already serialized JSON. For the two styles that carry icons, it adds per-state arrays
 * that buildIconsArray builds from the holder's normal and alternate icons. toIconProvider gives a
 * new DefaultPickIconProvider to those two styles and the shared EmptyPickIconProvider to the
 * rest.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle

import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.BarcodePickIconProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.DefaultPickIconProvider
import com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.iconprovider.EmptyPickIconProvider
import com.belritra.datacapture.barcode.pick.ui.BarcodePickViewHighlightStyle
import org.json.JSONObject

// Adds the icons of the style's icons holder to the serialized style JSON.
internal fun BarcodePickViewHighlightStyle.applyIconsToJson(json: String): String {
    // The when expression names every subtype and has no else, so a new style subtype has to be
    // handled here before the code compiles. Styles without icons get back the input string
    // untouched.
    val iconsHolder = when (this) {
        is BarcodePickViewHighlightStyle.RectangularWithIcons -> _iconsHolder
        is BarcodePickViewHighlightStyle.DotWithIcons -> _iconsHolder
        is BarcodePickViewHighlightStyle.Rectangular -> null
        is BarcodePickViewHighlightStyle.Dot -> null
        is BarcodePickViewHighlightStyle.CustomView -> null
    } ?: return json

    // The JSON is parsed and written out again whenever a holder exists, so the output text can
    // differ from the input even when no key is added.
    return JSONObject(json).apply {
        // buildIconsArray returns null when no state resolves to a bitmap, so the key is only
        // written when at least one entry exists.
        buildIconsArray { state -> iconsHolder.getIcon(state) }?.let { icons ->
            put("iconsForState", icons)
        }
        // Example: a holder that only received setAltIconResId calls gets selectedIconsForState
        // but no iconsForState, because its unset normal icons read as EmptyIcon and are skipped.
        buildIconsArray { state -> iconsHolder.getAltIcon(state) }?.let { altIcons ->
            put("selectedIconsForState", altIcons)
        }
    }.toString()
}

internal fun BarcodePickViewHighlightStyle.toIconProvider(): BarcodePickIconProvider = when (this) {
    is BarcodePickViewHighlightStyle.RectangularWithIcons,
    is BarcodePickViewHighlightStyle.DotWithIcons -> DefaultPickIconProvider()
    is BarcodePickViewHighlightStyle.Rectangular,
    is BarcodePickViewHighlightStyle.Dot,
    is BarcodePickViewHighlightStyle.CustomView -> EmptyPickIconProvider
}
