/*
 * Base type pairing a quadrilateral with an Android Path; both are set once in the constructor and
 * cannot be reassigned afterwards.
 */
package com.belritra.datacapture.barcode.internal.module.pick.ui.highlightdrawer.brush;

import android.graphics.Path;

import com.belritra.datacapture.core.common.geometry.Quadrilateral;

public abstract class HighlightBrushShape {

  public final Path path;

  public final Quadrilateral quadrilateral;

  public HighlightBrushShape(Quadrilateral quadrilateral, Path path) {
    this.quadrilateral = quadrilateral;
    this.path = path;
  }

}
