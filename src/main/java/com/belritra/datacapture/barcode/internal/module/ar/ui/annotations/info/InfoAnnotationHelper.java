/*
 * A final class with no declared members beyond its implicit constructor.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

public final class InfoAnnotationHelper {
}
