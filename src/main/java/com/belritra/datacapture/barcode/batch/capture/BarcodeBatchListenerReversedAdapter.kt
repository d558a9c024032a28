/*
 * Bridges native barcode-tracking callbacks to the public BarcodeBatchListener. Each callback
 * first resolves the owning BarcodeBatch through a weak reference and returns early if it is gone.
 * It then maps the native objects to public wrappers through the proxy cache, keyed by native
 * class and instance, and forwards them to the listener.
 */
package com.belritra.datacapture.barcode.batch.capture

import com.belritra.datacapture.barcode.batch.internal.module.capture.NativeBarcodeTracking
import com.belritra.datacapture.barcode.batch.internal.module.capture.NativeBarcodeTrackingListener
import com.belritra.datacapture.barcode.batch.internal.module.capture.NativeBarcodeTrackingSession
import com.belritra.datacapture.core.data.FrameData
import com.belritra.datacapture.core.internal.sdk.data.NativeFrameData
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.getGlobalProxyCache
import java.lang.ref.WeakReference

internal class BarcodeBatchListenerReversedAdapter(
    _BarcodeBatchListener: BarcodeBatchListener,
    _BarcodeBatch: BarcodeBatch,
    internal val proxyCache: ProxyCache = getGlobalProxyCache()
) : NativeBarcodeTrackingListener() {

    private val listener: BarcodeBatchListener = _BarcodeBatchListener

    /**
     * Held weakly so that this adapter does not keep the batch reachable; callbacks arriving after
     * collection are dropped.
     */
    private val batchRef = WeakReference(_BarcodeBatch)

    override fun onObservationStarted(mode: NativeBarcodeTracking) {
        val batch = batchRef.get() ?: return
        // The factory yields the weakly held batch, tying this native mode to it in the cache.
        val modeProxy: BarcodeBatch = proxyCache.getOrPut(NativeBarcodeTracking::class, null, mode) { batch }
        listener.onObservationStarted(modeProxy)
    }

    override fun onObservationStopped(mode: NativeBarcodeTracking) {
        val batch = batchRef.get() ?: return
        val modeProxy: BarcodeBatch = proxyCache.getOrPut(NativeBarcodeTracking::class, null, mode) { batch }
        listener.onObservationStopped(modeProxy)
    }

    override fun onSessionUpdated(
        mode: NativeBarcodeTracking,
        session: NativeBarcodeTrackingSession,
        data: NativeFrameData
    ) {
        val batch = batchRef.get() ?: return
        val modeProxy: BarcodeBatch = proxyCache.getOrPut(NativeBarcodeTracking::class, null, mode) { batch }
        // The session and frame data wrappers are built from the native objects only when the
        // cache supplies no entry for them.
        val sessionProxy: BarcodeBatchSession =
            proxyCache.getOrPut(NativeBarcodeTrackingSession::class, null, session) { BarcodeBatchSession(session) }
        val frameDataProxy: FrameData =
            proxyCache.getOrPut(NativeFrameData::class, null, data) { DefaultFrameData(data) }
        listener.onSessionUpdated(
            modeProxy,
            sessionProxy,
            frameDataProxy
        )
    }
}
