/*
 * Empty interface with no methods, usable as a common type.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush.viewholder;

public interface BrushViewHolder {

}
