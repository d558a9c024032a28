/*
 * A final class with no fields or methods, so it holds no state.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

public final class InfoAnnotationState {
}
