/*
 * Stand-in for androidx.core.location.LocationRequestCompat (androidx.core 1.7 and later), with
 * the members the code calls. The build takes androidx.core 1.5.0, the newest that Debian's
 * aapt v1 accepts, and that version has no LocationRequestCompat.
 */
package androidx.core.location;

/**
 * Interval, quality and minimum distance of a location request, as LocationManagerCompat hands
 * them to the platform. The quality values are those of android.location.LocationRequest.
 */
public final class LocationRequestCompat {

    public static final int QUALITY_HIGH_ACCURACY = 100;
    /** The quality of a request that sets none. */
    private static final int QUALITY_BALANCED_POWER_ACCURACY = 102;

    private final long intervalMillis;
    private final int quality;
    private final float minUpdateDistanceMeters;

    private LocationRequestCompat(long intervalMillis, int quality, float minUpdateDistanceMeters) {
        this.intervalMillis = intervalMillis;
        this.quality = quality;
        this.minUpdateDistanceMeters = minUpdateDistanceMeters;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public int getQuality() {
        return quality;
    }

    public float getMinUpdateDistanceMeters() {
        return minUpdateDistanceMeters;
    }

    public static final class Builder {

        private final long intervalMillis;
        private int quality = QUALITY_BALANCED_POWER_ACCURACY;
        private float minUpdateDistanceMeters;

        public Builder(long intervalMillis) {
            this.intervalMillis = intervalMillis;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float minUpdateDistanceMeters) {
            this.minUpdateDistanceMeters = minUpdateDistanceMeters;
            return this;
        }

        public LocationRequestCompat build() {
            return new LocationRequestCompat(intervalMillis, quality, minUpdateDistanceMeters);
        }
    }
}
