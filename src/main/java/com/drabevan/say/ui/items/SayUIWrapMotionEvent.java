package com.drabevan.say.ui.items;

import android.view.MotionEvent;

/**
 * Wraps a MotionEvent so the image preview's pinch and drag code reads single and multi-touch
 * positions through one type.
 */
public class SayUIWrapMotionEvent {
    private final MotionEvent event;

    private SayUIWrapMotionEvent(MotionEvent event) {
        this.event = event;
    }

    public static SayUIWrapMotionEvent wrap(MotionEvent event) {
        return new SayUIWrapMotionEvent(event);
    }

    public int getAction() {
        return event.getAction();
    }

    public float getX() {
        return event.getX();
    }

    public float getX(int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public float getY() {
        return event.getY();
    }

    public float getY(int pointerIndex) {
        return event.getY(pointerIndex);
    }
}
