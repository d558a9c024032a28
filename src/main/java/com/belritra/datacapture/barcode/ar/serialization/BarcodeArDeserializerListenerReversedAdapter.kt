/*
 * Forwards the native AR deserializer's four callbacks to a public BarcodeArDeserializerListener,
 * swapping each native argument for its public counterpart first. The public deserializer is held
 * only through a weak reference, so a callback that arrives after it has been collected is dropped
 * without reaching the listener. The native deserializer and JSON value are resolved through the
 * proxy cache with getOrPut, so the listener is handed the cached wrapper whenever one exists.
 * Every callback follows the same order: check the reference, resolve the deserializer, convert
 * the mode or settings, wrap the JSON, then notify.
 */
package com.belritra.datacapture.barcode.ar.serialization

import com.belritra.datacapture.barcode.ar.capture.BarcodeAr
import com.belritra.datacapture.barcode.ar.capture.BarcodeArSettings
import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeAr
import com.belritra.datacapture.barcode.internal.module.ar.capture.NativeBarcodeArSettings
import com.belritra.datacapture.barcode.internal.module.ar.serialization.NativeBarcodeArDeserializer
import com.belritra.datacapture.barcode.internal.module.ar.serialization.NativeBarcodeArDeserializerListener
import com.belritra.datacapture.barcode.internal.sdk.BarcodeNativeTypeFactory
import com.belritra.datacapture.core.internal.sdk.json.NativeJsonValue
import com.belritra.datacapture.core.json.JsonValue
import com.belritra.datacapture.tools.internal.sdk.ProxyCache
import com.belritra.datacapture.tools.internal.sdk.globalProxyCache
import java.lang.ref.WeakReference

internal class BarcodeArDeserializerListenerReversedAdapter(
    _BarcodeArDeserializerListener: BarcodeArDeserializerListener,
    _BarcodeArDeserializer: BarcodeArDeserializer,
    internal val proxyCache: ProxyCache = globalProxyCache,
) : NativeBarcodeArDeserializerListener() {
    private val listener = _BarcodeArDeserializerListener
    /**
     * A weak reference keeps this adapter from holding the public deserializer reachable on its
     * own.
     */
    private val deserializerRef = WeakReference(_BarcodeArDeserializer)

    override fun onModeDeserializationFinished(
        deserializer: NativeBarcodeArDeserializer,
        mode: NativeBarcodeAr,
        json: NativeJsonValue,
    ) {
        val currentDeserializer = deserializerRef.get()
        // When the public deserializer is gone, nothing is forwarded and the listener never hears
        // of this event.
        if (currentDeserializer != null) {
            // Associates the native deserializer with its public counterpart in the cache.
            val cachedDeserializer = proxyCache.getOrPut(
                NativeBarcodeArDeserializer::class, null, deserializer
            ) { currentDeserializer } as BarcodeArDeserializer
            // The mode goes through the native type factory rather than the proxy cache.
            val barcodeAr: BarcodeAr = BarcodeNativeTypeFactory.convert(mode)
            // A JSON value already in the cache is reused; otherwise the native JSON is wrapped in
            // a new JsonValue.
            val jsonValue = proxyCache.getOrPut(
                NativeJsonValue::class, null, json
            ) { JsonValue(json) } as JsonValue
            listener.onModeDeserializationFinished(
                cachedDeserializer,
                barcodeAr,
                jsonValue,
            )
        }
    }

    /**
     * Runs the same steps as the finished callback, reporting the start of mode deserialization.
     */
    override fun onModeDeserializationStarted(
        deserializer: NativeBarcodeArDeserializer,
        mode: NativeBarcodeAr,
        json: NativeJsonValue,
    ) {
        val currentDeserializer = deserializerRef.get()
        if (currentDeserializer != null) {
            val cachedDeserializer = proxyCache.getOrPut(
                NativeBarcodeArDeserializer::class, null, deserializer
            ) { currentDeserializer } as BarcodeArDeserializer
            val barcodeAr: BarcodeAr = BarcodeNativeTypeFactory.convert(mode)
            val jsonValue = proxyCache.getOrPut(
                NativeJsonValue::class, null, json
            ) { JsonValue(json) } as JsonValue
            listener.onModeDeserializationStarted(
                cachedDeserializer,
                barcodeAr,
                jsonValue,
            )
        }
    }

    /**
     * Settings are resolved differently from modes: they are read from the proxy cache rather than
     * converted by the factory.
     */
    override fun onSettingsDeserializationFinished(
        deserializer: NativeBarcodeArDeserializer,
        settings: NativeBarcodeArSettings,
        json: NativeJsonValue,
    ) {
        val currentDeserializer = deserializerRef.get()
        if (currentDeserializer != null) {
            val cachedDeserializer = proxyCache.getOrPut(
                NativeBarcodeArDeserializer::class, null, deserializer
            ) { currentDeserializer } as BarcodeArDeserializer
            // require is used here instead of getOrPut and no fallback is given, so the public
            // settings object has to be in the cache already.
            val barcodeArSettings =
                proxyCache.require<NativeBarcodeArSettings, BarcodeArSettings>(settings)
            val jsonValue = proxyCache.getOrPut(
                NativeJsonValue::class, null, json
            ) { JsonValue(json) } as JsonValue
            listener.onSettingsDeserializationFinished(
                cachedDeserializer,
                barcodeArSettings,
                jsonValue,
            )
        }
    }

    /**
     * Mirrors the settings-finished callback step for step, but calls the listener's started
     * method.
     */
    override fun onSettingsDeserializationStarted(
        deserializer: NativeBarcodeArDeserializer,
        settings: NativeBarcodeArSettings,
        json: NativeJsonValue,
    ) {
        val currentDeserializer = deserializerRef.get()
        if (currentDeserializer != null) {
            val cachedDeserializer = proxyCache.getOrPut(
                NativeBarcodeArDeserializer::class, null, deserializer
            ) { currentDeserializer } as BarcodeArDeserializer
            val barcodeArSettings =
                proxyCache.require<NativeBarcodeArSettings, BarcodeArSettings>(settings)
            val jsonValue = proxyCache.getOrPut(
                NativeJsonValue::class, null, json
            ) { JsonValue(json) } as JsonValue
            listener.onSettingsDeserializationStarted(
                cachedDeserializer,
                barcodeArSettings,
                jsonValue,
            )
        }
    }
}
