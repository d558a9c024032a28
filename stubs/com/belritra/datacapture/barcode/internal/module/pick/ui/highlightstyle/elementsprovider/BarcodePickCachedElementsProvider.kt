// Stand-in for the barcode SDK's internals: the cached style elements of the styles with icons.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

interface BarcodePickCachedElementsProvider : BarcodePickElementsCache
