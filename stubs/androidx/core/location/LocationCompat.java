/*
 * Stand-in for androidx.core.location.LocationCompat (androidx.core 1.7 and later), with the one
 * member the code calls. The build takes androidx.core 1.5.0, the newest that Debian's aapt v1
 * accepts, and that version has no LocationCompat.
 */
package androidx.core.location;

import android.location.Location;

import java.util.concurrent.TimeUnit;

public final class LocationCompat {

    private LocationCompat() {
    }

    /**
     * The time of the fix on the elapsed-realtime clock, in milliseconds.
     */
    public static long getElapsedRealtimeMillis(Location location) {
        return TimeUnit.NANOSECONDS.toMillis(location.getElapsedRealtimeNanos());
    }
}
