// Stand-in for the barcode SDK's native layer: a JSON value it hands over; it holds nothing here.
package com.belritra.datacapture.core.internal.sdk.json;

public class NativeJsonValue {
}
