/*
 * Hands the positioner the view's current size on each call; the value is null until assigned.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info

import com.belritra.datacapture.core.common.geometry.Size2

internal class SizeGetter(private val view: InfoAnnotationView) : () -> Size2? {

    override fun invoke(): Size2? = view.size
}
