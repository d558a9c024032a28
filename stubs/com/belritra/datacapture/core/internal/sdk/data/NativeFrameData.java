// Stand-in for the barcode SDK's native layer: a native camera frame.
package com.belritra.datacapture.core.internal.sdk.data;

public class NativeFrameData {
}
