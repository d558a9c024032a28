/*
 * Forwards native barcode-count state callbacks to a BarcodeCountStateListener, swapping each
 * native argument for a wrapper obtained through proxyCache before calling the listener. The
 * BarcodeCount is held only weakly. Each callback first checks that it is still reachable; once it
 * has been collected, callbacks return without notifying the listener.
 */
package com.belritra.datacapture.barcode.count.capture

import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCount
import com.belritra.datacapture.barcode.count.internal.module.capture.NativeBarcodeCountStateListener
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache

import java.lang.ref.WeakReference

/**
 * proxyCache defaults to the result of getGlobalProxyCache(), and a caller may pass a separate
 * cache instead.
 */
internal class BarcodeCountStateListenerReversedAdapter(
    private val _BarcodeCountStateListener: BarcodeCountStateListener,
    _BarcodeCount: BarcodeCount,
    internal val proxyCache: ProxyCache = getGlobalProxyCache(),
) : NativeBarcodeCountStateListener() {

    // Weak so the adapter does not keep the mode alive.
    private val countReference = WeakReference(_BarcodeCount)

    override fun onObservationStarted(mode: NativeBarcodeCount) {
        countReference.get()?.let {
            // The native mode is the lookup key and the live BarcodeCount goes into the factory,
            // so the listener receives a wrapper built around this adapter's count rather than the
            // raw native object.
            val proxy = proxyCache.getOrPut(
                NativeBarcodeCount::class,
                null,
                mode,
                BarcodeCountStartedFactory(it)
            )
            _BarcodeCountStateListener.onObservationStarted(proxy)
        }
    }

    override fun onObservationStopped(mode: NativeBarcodeCount) {
        countReference.get()?.let {
            val proxy = proxyCache.getOrPut(
                NativeBarcodeCount::class,
                null,
                mode,
                BarcodeCountStoppedFactory(it)
            )
            _BarcodeCountStateListener.onObservationStopped(proxy)
        }
    }

    override fun onStateChanged(
        oldState: BarcodeCountState,
        newState: BarcodeCountState,
        frameData: NativeFrameData,
        mode: NativeBarcodeCount
    ) {
        countReference.get()?.let {
            // The frame wrapper is keyed on and built from the native frame itself; only the count
            // wrapper needs the weakly held BarcodeCount.
            val frameDataProxy = proxyCache.getOrPut(
                NativeFrameData::class,
                null,
                frameData,
                FrameDataFactory(frameData)
            )
            val countProxy = proxyCache.getOrPut(
                NativeBarcodeCount::class,
                null,
                mode,
                BarcodeCountChangedFactory(it)
            )
            _BarcodeCountStateListener.onStateChanged(
                oldState,
                newState,
                frameDataProxy,
                countProxy
            )
        }
    }
}
