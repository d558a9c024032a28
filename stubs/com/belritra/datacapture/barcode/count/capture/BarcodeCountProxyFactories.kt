// Stand-in for the barcode SDK's count mode (public API and internals): the proxy-cache factories of the state listener adapter.
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData

internal class BarcodeCountStartedFactory(private val count: BarcodeCount) : () -> BarcodeCount {
    override fun invoke() = count
}

internal class BarcodeCountStoppedFactory(private val count: BarcodeCount) : () -> BarcodeCount {
    override fun invoke() = count
}

internal class BarcodeCountChangedFactory(private val count: BarcodeCount) : () -> BarcodeCount {
    override fun invoke() = count
}

internal class FrameDataFactory(frameData: NativeFrameData) : () -> FrameData {
    override fun invoke(): FrameData = object : FrameData {}
}
