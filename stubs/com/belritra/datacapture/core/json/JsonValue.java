// Stand-in for the barcode SDK's public API: a JSON value, wrapping the native layer's (which holds nothing here).
package com.belritra.datacapture.core.json;

import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue;

public class JsonValue {

    public JsonValue(NativeJsonValue json) {
    }
}
