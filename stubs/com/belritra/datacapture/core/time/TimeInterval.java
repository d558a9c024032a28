// Stand-in for the barcode SDK's public API: a length of time.
package com.belritra.datacapture.core.time;

public final class TimeInterval {

    private final long millis;

    private TimeInterval(long millis) {
        this.millis = millis;
    }

    public static TimeInterval millis(long millis) {
        return new TimeInterval(millis);
    }
}
