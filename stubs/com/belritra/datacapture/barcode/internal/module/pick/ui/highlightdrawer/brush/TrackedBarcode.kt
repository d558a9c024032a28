// Stand-in for the barcode SDK's internals: the key of the brush drawer's draw data, a tracked object's identifier.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush

typealias TrackedBarcode = Int
