// Stand-in for the barcode SDK's internals: the cache of the style elements a pick view was given.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

interface BarcodePickElementsCache : BarcodePickElementsProvider
