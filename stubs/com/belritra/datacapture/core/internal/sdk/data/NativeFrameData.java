// Stand-in for the barcode SDK's native layer: a camera frame it hands over; with no camera there is none.
package com.belritra.datacapture.core.internal.sdk.data;

public class NativeFrameData {
}
