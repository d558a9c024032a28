// Stand-in for the barcode SDK's count view internals: the direction the arrow animation points in.
package com.belritra.datacapture.barcode.internal.module.count.ui

enum class ArrowDirection {
    UP,
    DOWN
}
