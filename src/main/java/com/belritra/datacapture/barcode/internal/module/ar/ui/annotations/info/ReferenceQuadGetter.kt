/*
 * Hands the positioner the view's current referenceQuad each time it is invoked; the value is null
 * until a caller assigns one.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.common.geometry.Quadrilateral

internal class ReferenceQuadGetter(private val view: InfoAnnotationView) :
    () -> Quadrilateral? {

    override fun invoke(): Quadrilateral? = view.referenceQuad
}
