/*
 * A final class with no members; it cannot be subclassed and adds no behaviour.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

public final class InfoAnnotationUtils {
}
