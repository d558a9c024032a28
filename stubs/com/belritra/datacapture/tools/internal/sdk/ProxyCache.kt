// Stand-in for the barcode SDK's tools: the cache of the public proxies of native objects, by the native object's class and instance (and a key).
package com.belritra.datacapture.tools.internal.sdk

import kotlin.reflect.KClass

class ProxyCache {
    private val proxies = HashMap<Triple<KClass<*>, Any?, Any>, Any>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : Any> getOrPut(nativeClass: KClass<*>, key: Any?, native: Any, create: () -> T): T =
        proxies.getOrPut(Triple(nativeClass, key, native), create) as T

    @Synchronized
    fun <N : Any, P : Any> require(native: N, nativeClass: KClass<N>, key: Any? = null): P {
        @Suppress("UNCHECKED_CAST")
        return proxies[Triple(nativeClass, key, native)] as P? ?: error("No proxy for $native")
    }

    inline fun <reified N : Any, P : Any> require(native: N): P = require(native, N::class)
}

val globalProxyCache: ProxyCache = ProxyCache()
