// Stand-in for the barcode SDK's core: the anchors of a rectangle.
package com.belritra.datacapture.core.common.geometry;

public enum Anchor {
    TOP_LEFT,
    TOP_CENTER,
    TOP_RIGHT,
    CENTER_LEFT,
    CENTER,
    CENTER_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_CENTER,
    BOTTOM_RIGHT
}
