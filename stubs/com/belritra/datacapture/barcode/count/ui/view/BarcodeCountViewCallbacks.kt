// Stand-in for the barcode SDK's count mode (public API): the count view as its callbacks hold it, weakly (none here).
package com.belritra.datacapture.barcode.count.ui.view

import java.lang.ref.WeakReference

class BarcodeCountViewCallbacks {
    val weakView: WeakReference<BarcodeCountView>? = null
}
