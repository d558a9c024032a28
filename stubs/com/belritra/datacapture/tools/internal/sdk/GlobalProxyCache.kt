// Stand-in for the barcode SDK's internal proxy cache: the one cache the SDK shares.
package com.belritra.datacapture.tools.internal.sdk

fun getGlobalProxyCache(): ProxyCache = globalProxyCache
