/*
 * Supplies the annotation's anchor, converted with toAnchor, on each call, so callers always see
 * the view's current anchor.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.toAnchor

internal class AnchorSizeGetter(private val view: InfoAnnotationView) :
    () -> (ViewHelper.AnchorSize?) {

    override fun invoke(): ViewHelper.AnchorSize? {
        return view.anchor.toAnchor()
    }
}
