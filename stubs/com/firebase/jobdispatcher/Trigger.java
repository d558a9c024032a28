/*
 * Stand-in for Firebase JobDispatcher's Trigger (com.firebase.jobdispatcher, not served).
 */
package com.firebase.jobdispatcher;

/**
 * When a job runs: within a window of seconds from now, or, for a recurring job, once in every
 * period of windowEnd seconds.
 */
public final class Trigger {

    final int windowStart;
    final int windowEnd;

    private Trigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart, windowEnd);
    }
}
