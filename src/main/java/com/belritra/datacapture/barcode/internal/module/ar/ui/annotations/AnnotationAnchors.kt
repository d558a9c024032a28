/*
 * Maps the info-annotation and status-icon anchor enums onto the core geometry Anchor, so both
 * annotation kinds place themselves the same way: each side maps to the middle of that edge, for
 * example LEFT becomes CENTER_LEFT.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations

import com.belritra.datacapture.barcode.ar.ui.annotations.info.BarcodeArInfoAnnotationAnchor
import com.belritra.datacapture.barcode.ar.ui.annotations.statusicon.BarcodeArStatusIconAnnotationAnchor
import com.belritra.datacapture.core.common.geometry.Anchor

/**
 * The when is exhaustive, so a new enum value fails to compile until it gets a mapping.
 */
fun BarcodeArInfoAnnotationAnchor.toAnchor(): Anchor = when (this) {
    BarcodeArInfoAnnotationAnchor.TOP -> Anchor.TOP_CENTER
    BarcodeArInfoAnnotationAnchor.BOTTOM -> Anchor.BOTTOM_CENTER
    BarcodeArInfoAnnotationAnchor.LEFT -> Anchor.CENTER_LEFT
    BarcodeArInfoAnnotationAnchor.RIGHT -> Anchor.CENTER_RIGHT
}

fun BarcodeArStatusIconAnnotationAnchor.toAnchor(): Anchor = when (this) {
    BarcodeArStatusIconAnnotationAnchor.TOP -> Anchor.TOP_CENTER
    BarcodeArStatusIconAnnotationAnchor.BOTTOM -> Anchor.BOTTOM_CENTER
    BarcodeArStatusIconAnnotationAnchor.LEFT -> Anchor.CENTER_LEFT
    BarcodeArStatusIconAnnotationAnchor.RIGHT -> Anchor.CENTER_RIGHT
}
