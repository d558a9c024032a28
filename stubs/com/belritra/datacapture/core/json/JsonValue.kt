// Stand-in for the barcode SDK's core: a JSON value, a proxy of the native one.
package com.belritra.datacapture.core.json

import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue

class JsonValue(impl: NativeJsonValue)
