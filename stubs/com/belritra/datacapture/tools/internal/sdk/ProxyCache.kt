// Stand-in for the barcode SDK's internal proxy cache: the public object made for each native object, made once and kept.
package com.belritra.datacapture.tools.internal.sdk

import kotlin.reflect.KClass

class ProxyCache {
    private val proxies = HashMap<Triple<KClass<*>, Any?, Any>, Any?>()

    @Synchronized
    fun <T> getOrPut(nativeClass: KClass<*>, key: Any?, nativeObject: Any, factory: () -> T): T {
        @Suppress("UNCHECKED_CAST")
        return proxies.getOrPut(Triple(nativeClass, key, nativeObject)) { factory() } as T
    }

    @Synchronized
    fun get(nativeClass: KClass<*>, key: Any?, nativeObject: Any): Any? = proxies[Triple(nativeClass, key, nativeObject)]

    inline fun <reified N : Any, P> require(nativeObject: N): P {
        @Suppress("UNCHECKED_CAST")
        return (get(N::class, null, nativeObject) ?: throw IllegalStateException("No proxy for $nativeObject")) as P
    }
}

val globalProxyCache = ProxyCache()
