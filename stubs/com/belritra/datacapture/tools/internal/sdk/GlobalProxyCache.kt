// Stand-in for the barcode SDK's tools: the global proxy cache, as a function.
@file:JvmName("GlobalProxyCacheAccess")
package com.belritra.datacapture.tools.internal.sdk

fun getGlobalProxyCache(): ProxyCache = globalProxyCache
