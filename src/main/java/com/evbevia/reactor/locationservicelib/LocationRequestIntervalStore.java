package com.evbevia.reactor.locationservicelib;

import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The location request intervals that GeoFenceManager chooses from by the distance to the
 * closest geo-fence. They are read from requestintervals.json in the LC folder, a JSON array of
 * {"start": metres, "end": metres, "interval": seconds}, in the order they are matched. Without
 * the file the list is empty, and GeoFenceManager uses its built-in distance bands.
 */
public class LocationRequestIntervalStore {

    private static final String TAG = "LocationRequestIntervalStore";

    private static final String REQUEST_INTERVALS_FILE = "requestintervals.json";

    public static LocationRequestIntervalStore getInstance() {
        return LocationRequestIntervalStoreHolder.INSTANCE;
    }

    /**
     * Reads the file on each call, so GeoFenceManager.updateLocationRequestIntervals picks up a
     * changed file. A file that can't be read or parsed gives an empty list.
     */
    public List<LocationRequestInterval> getLocationRequestIntervals() {
        List<LocationRequestInterval> intervals = new ArrayList<>();
        File file = new File(LumiCompassLibPlugin.createLCFolder(), REQUEST_INTERVALS_FILE);
        if (!file.exists()) {
            return intervals;
        }
        try {
            JSONArray jsonIntervals = new JSONArray(LocationStore.readFile(file));
            for (int i = 0; i < jsonIntervals.length(); i++) {
                JSONObject jsonInterval = jsonIntervals.getJSONObject(i);
                intervals.add(new LocationRequestInterval(
                        (float) jsonInterval.getDouble("start"),
                        (float) jsonInterval.getDouble("end"),
                        jsonInterval.getLong("interval") * 1000));
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, "Could not read location request intervals.", e);
            intervals.clear();
        }
        return intervals;
    }

    private static class LocationRequestIntervalStoreHolder {
        public static final LocationRequestIntervalStore INSTANCE = new LocationRequestIntervalStore();
    }
}
