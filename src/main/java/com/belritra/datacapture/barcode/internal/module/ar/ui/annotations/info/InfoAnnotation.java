/*
 * An empty marker interface that declares no methods to implement.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

public interface InfoAnnotation {
}
