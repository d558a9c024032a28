// Stand-in for the barcode SDK's public API: the fill and stroke a highlight is drawn with (colours as ARGB, width in dp).
package com.belritra.datacapture.core.ui.style;

import android.graphics.Color;

import java.util.Objects;

public final class Brush {

    private final int fillColor;
    private final int strokeColor;
    private final float strokeWidth;

    public Brush(int fillColor, int strokeColor, float strokeWidth) {
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.strokeWidth = strokeWidth;
    }

    public static Brush transparent() {
        return new Brush(Color.TRANSPARENT, Color.TRANSPARENT, 0f);
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof Brush)) {
            return false;
        }
        Brush brush = (Brush) other;
        return fillColor == brush.fillColor && strokeColor == brush.strokeColor && strokeWidth == brush.strokeWidth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fillColor, strokeColor, strokeWidth);
    }
}
