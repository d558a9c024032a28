// Stand-in for the barcode SDK's public API: an icon as JSON; an icon holds nothing here, so its JSON is empty.
package com.belritra.datacapture.core.ui.icon;

import org.json.JSONObject;

public final class BelritraIconSerializer {

    private BelritraIconSerializer() {
    }

    public static String toJson(BelritraIcon icon) {
        return new JSONObject().toString();
    }
}
