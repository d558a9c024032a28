/*
 * An empty interface that declares no methods, constants or nested types.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.annotations.info;

public interface InfoAnnotationContract {
}
