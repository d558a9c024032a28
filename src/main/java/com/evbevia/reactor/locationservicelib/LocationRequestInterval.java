package com.evbevia.reactor.locationservicelib;

/**
 * A location request interval for a band of distances to the closest geo-fence: from the start,
 * inclusive, to the end, exclusive, both in metres. The request interval is in milliseconds.
 */
public class LocationRequestInterval {

    private final float intervalStart;
    private final float intervalEnd;
    private final long requestInterval;

    public LocationRequestInterval(float intervalStart, float intervalEnd, long requestInterval) {
        this.intervalStart = intervalStart;
        this.intervalEnd = intervalEnd;
        this.requestInterval = requestInterval;
    }

    public float getIntervalStart() {
        return intervalStart;
    }

    public float getIntervalEnd() {
        return intervalEnd;
    }

    public long getRequestInterval() {
        return requestInterval;
    }
}
