/*
 * Draws a progress ring as a Drawable: a faint white full circle under an arc in the given colour
 * that starts at the left (180°) and sweeps clockwise by progress × 3.6°. setProgress sets the
 * drawn value directly for the next draw. setAnimatedProgress sets a target that draw steps toward
 * 2 units per frame by invalidating itself.
 */
package com.drabevan.say.ui.items;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class SayUIProgressCircle extends Drawable {
    private RectF circleBounds;
    private Paint paint;
    private Paint backgroundPaint;
    private float stroke;

    private float currentProgress = 0f;
    private float requestedProgress = 0f;

    /**
     * The stroke width also insets the arc rectangle in draw, so the line stays inside the bounds.
     */
    public SayUIProgressCircle(int color, float strokeHalf) {
        circleBounds = new RectF();
        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeHalf);
        paint.setAntiAlias(true);
        backgroundPaint = new Paint();     //this will be colour of the background of the progress circle
        backgroundPaint.setColor(Color.argb(64, 255,255, 255));
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeHalf);
        backgroundPaint.setAntiAlias(true);

        this.stroke = strokeHalf;
    }
    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Rect bounds = getBounds();
        // Example: bounds 0 to 100 with stroke 8 give an arc rectangle from 8 to 92.
        circleBounds.set(bounds.left+stroke, bounds.top+stroke, bounds.right-stroke, bounds.bottom-stroke);
        canvas.drawArc(circleBounds,0f, 360f, false, backgroundPaint);
        // Example: progress 50 sweeps 3.6 × 50 = 180°, ending at the right.
        canvas.drawArc(circleBounds,180f, (360f/100f)*currentProgress, false, paint);

        // Animation only moves upward: each frame adds 2 and clamps, for example 95, 97, 99, 100
        // for a target of 100; a target below the current value is not approached.
        if(currentProgress < requestedProgress){
            currentProgress+=2f; // speed to increment the progress
            if(currentProgress > requestedProgress)
                currentProgress = requestedProgress;
            invalidateSelf();
        }
    }

    public void setProgress(float progressMax100){
        //directly set progress bar
        this.currentProgress = progressMax100;
    }

    /**
     * Takes effect at the next draw, since this method doesn't invalidate.
     */
    public void setAnimatedProgress(float animatedProgressMax100) {
        this.requestedProgress = animatedProgressMax100;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 255;
    }
}
