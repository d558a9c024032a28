// Stand-in for the barcode SDK's internals: the cached style elements of a given element type.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

interface BarcodePickStyleElementProvider<T : BarcodePickStyleElement?> : BarcodePickElementsCache
