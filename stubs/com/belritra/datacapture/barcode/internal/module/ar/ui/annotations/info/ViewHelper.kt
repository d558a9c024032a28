// Stand-in for the barcode SDK's AR internals: the anchor that places an info annotation by its barcode (a core Anchor).
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.common.geometry.Anchor

internal object ViewHelper {
    typealias AnchorSize = Anchor
}
