package com.evbevia.reactor.locationservicelib;

import java.util.ArrayList;
import java.util.List;

/**
 * The location request intervals that GeoFenceManager chooses from by the distance to the
 * closest geo-fence. No part of the app gives any (no server message or setting names them), so
 * the list is empty and GeoFenceManager uses its built-in distance bands.
 */
public class LocationRequestIntervalStore {

    public static LocationRequestIntervalStore getInstance() {
        return LocationRequestIntervalStoreHolder.INSTANCE;
    }

    public List<LocationRequestInterval> getLocationRequestIntervals() {
        return new ArrayList<>();
    }

    private static class LocationRequestIntervalStoreHolder {
        public static final LocationRequestIntervalStore INSTANCE = new LocationRequestIntervalStore();
    }
}
