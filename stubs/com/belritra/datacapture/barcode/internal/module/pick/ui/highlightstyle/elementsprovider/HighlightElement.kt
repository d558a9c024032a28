// Stand-in for the barcode SDK's internals: the view that highlights a tracked object.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightstyle.elementsprovider

import android.view.View

interface HighlightElement {
    val view: View?
}
