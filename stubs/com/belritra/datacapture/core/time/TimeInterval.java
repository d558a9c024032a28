// Stand-in for the barcode SDK's public API: a length of time.
package com.belritra.datacapture.core.time;

public final class TimeInterval {

    private TimeInterval() {
    }

    public static TimeInterval millis(long millis) {
        return new TimeInterval();
    }
}
