// Stand-in for the barcode SDK's internals: builds the shared painter.
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer

import android.graphics.Paint

object LazyPainterProvider : () -> Paint {
    override fun invoke(): Paint = Paint(Paint.ANTI_ALIAS_FLAG)
}
