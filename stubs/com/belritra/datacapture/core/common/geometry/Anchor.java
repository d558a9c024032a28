// Stand-in for the barcode SDK's geometry values (public API): where on a shape something is anchored.
package com.belritra.datacapture.core.common.geometry;

public enum Anchor {
    TOP_CENTER,
    BOTTOM_CENTER,
    CENTER_LEFT,
    CENTER_RIGHT
}
