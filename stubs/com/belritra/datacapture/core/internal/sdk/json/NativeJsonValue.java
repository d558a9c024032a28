// Stand-in for the barcode SDK's native layer: a native JSON value.
package com.belritra.datacapture.core.internal.sdk.json;

public class NativeJsonValue {
}
