/*
 * An empty interface with no members, used only to tag a type.
 */
package com.belritra.datacapture.barcode.internal.module.ar.ui.overlay;

public interface AROverlayMarker {
}
