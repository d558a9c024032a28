/*
 * Empty marker interface with no methods, so any class may implement it.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.guidances;

public interface PickGuidance {
}
