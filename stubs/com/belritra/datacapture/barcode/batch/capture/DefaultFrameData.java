// Stand-in for the barcode SDK's frame data proxy: the FrameData of a native frame.
package com.belritra.datacapture.barcode.batch.capture;

import com.belritra.datacapture.core.data.FrameData;
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData;

public class DefaultFrameData implements FrameData {

    DefaultFrameData(NativeFrameData impl) {
    }
}
