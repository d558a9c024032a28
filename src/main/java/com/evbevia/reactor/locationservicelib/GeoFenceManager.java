/*
 * Tracks the device's position through the fused provider and checks it against stored geo-fences
 * to record entries and exits and to trigger surveys. startTracking obtains the LocationManager,
 * seeds the best location from the last known fix, derives a first request interval from the
 * distance to the closest fence, registers the listener and schedules a timer task every 5
 * seconds. The listener keeps the best fix on the main thread, while the timer thread runs the
 * fence check and feeds the closest distance back into the request interval. Interval changes are
 * posted to a main-looper handler, and OBJECT_LOCK guards the best fix and the fence pass across
 * both threads.
 */
package com.evbevia.reactor.locationservicelib;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.location.LocationCompat;
import androidx.core.location.LocationListenerCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.location.LocationRequestCompat;

import com.evbevia.reactor.clientloglib.ClientLog;
import com.dorvovik.Re4ctorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance is reached through getInstance; its constructor reads
 * Re4ctorApplication.currentApp, so that must be set before the first getInstance call.
 */
@SuppressWarnings("deprecation")
public class GeoFenceManager {

    private static final String TAG = "GeoFenceManager";
    private static final String FUSED_PROVIDER = "fused";

    private final Context applicationContext;

    /**
     * Static lock taken around writes to currentBestLocation, the whole fence check and the
     * visited-confirmation pass, which run on the main thread and the Timer thread.
     */
    private static final Object OBJECT_LOCK = new Object();

    /**
     * Replaced on every startTracking; the previous task is cancelled first so ticks never stack.
     */
    private GeoFenceTimerTask checkGeoFencesTask = null;
    /**
     * Created lazily and kept across stop and start, so one Timer thread serves every tracking
     * session.
     */
    private Timer geofenceTimer;
    private final String usingProvider = FUSED_PROVIDER;
    private Location currentBestLocation;
    private LocationManager locationManager;
    private boolean isTracking;
    /**
     * Wall-clock milliseconds when currentRequestInterval was last chosen; revalidation waits
     * until more than one interval has passed since this stamp.
     */
    private long requestIntervalSetTime;
    private long currentRequestInterval;
    /**
     * Changes only through setAppActiveFlag and is passed on to triggerSurvey and onExitGeoFence.
     */
    private boolean isAppActive = false;

    private static final long SECOND = 1000;
    private static final long MINUTE = 60 * SECOND;

    private final LocationListenerCompat locationListener;

    /**
     * Applies a new request interval on the main looper, the same looper the location requests
     * use; the interval arrives in the bundle under "request_interval".
     */
    private final Handler locationRequestHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                long intervalMs = msg.getData().getLong("request_interval");
                // Drops the current registration before registering the listener again with the
                // new interval; any failure is only logged and leaves tracking as it is.
                locationManager.removeUpdates(locationListener);
                requestLocationUpdates(usingProvider, intervalMs, 0, locationListener);
            } catch (Exception e) {
                Log.d(TAG, "Could not request location updates.");
            }
        }
    };

    /**
     * Lets a caller on any thread run startTracking on the main looper; the boolean result is
     * discarded.
     */
    private final Handler startTrackingHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            startTracking();
        }
    };

    private final TimerManager timerManager;
    /**
     * Configured distance bands, empty until updateLocationRequestIntervals runs; they are
     * consulted before the built-in distance table.
     */
    private List<LocationRequestInterval> intervals;

    private GeoFenceManager() {
        // Called on the main looper; only fixes that pass isBetterLocation replace the best fix
        // and are stored, and the fence check waits for the next timer tick.
        locationListener = new LocationListenerCompat() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "New " + location.getProvider() + " update. Latitude: " + location.getLatitude() + " Longitude: " + location.getLongitude());
                if (isBetterLocation(location)) {
                    synchronized (OBJECT_LOCK) {
                        currentBestLocation = location;
                    }
                    addTrackedLocation(location);
                }
            }
        };

        applicationContext = Re4ctorApplication.currentApp.getApplicationContext();
        timerManager = TimerManager.getInstance();
        intervals = new ArrayList<>();
    }

    /**
     * Does nothing when no LocationManager has been obtained yet or fine location permission is
     * missing; a distance of 0 sets no distance filter, so updates are paced by time alone.
     */
    private void requestLocationUpdates(String provider, long interval, float distance, LocationListenerCompat listener) {
        if (locationManager != null && LocationServiceLibPlugin.hasFineLocationPermission()) {
            LocationRequestCompat locationRequestCompat = new LocationRequestCompat.Builder(interval)
                    .setMinUpdateDistanceMeters(distance)
                    .setQuality(LocationRequestCompat.QUALITY_HIGH_ACCURACY)
                    .build();
            LocationManagerCompat.requestLocationUpdates(locationManager, provider, locationRequestCompat, listener, Looper.getMainLooper());
        }
    }

    @Nullable
    private Location getLastKnownLocation(String provider) {
        // Returns null without a manager or permission, and also when the provider has no cached
        // fix.
        if (locationManager != null && LocationServiceLibPlugin.hasFineLocationPermission()) {
            return locationManager.getLastKnownLocation(provider);
        }
        return null;
    }

    /**
     * Read without the lock; null until a first fix has been accepted.
     */
    public Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    /**
     * Acts only on a real change; becoming active marks every visited survey as confirmed, and
     * confirmed surveys are skipped by the fence check.
     */
    public void setAppActiveFlag(boolean isActive) {
        if (isActive != isAppActive) {
            isAppActive = isActive;
            timerManager.setAppActiveFlag(isActive);
            if (isAppActive) {
                checkGeoFencesOnAppOpen();
            }
        }
    }

    public static GeoFenceManager getInstance() {
        return GeoFenceManagerHolder.INSTANCE;
    }

    /**
     * Posts to the main looper instead of starting tracking on the caller's thread.
     */
    public void startTrackingInHandler() {

        Message msg = startTrackingHandler.obtainMessage();

        startTrackingHandler.sendMessage(msg);

    }

    /**
     * The initial location must be set before the interval is chosen, because
     * setBestInitialTrackingInterval runs the fence check against it; without a fix the check
     * yields NaN and the interval falls back to one minute. Calling this again re-registers
     * updates and reschedules the task.
     */
    public boolean startTracking() {

        if (LocationStore.getInstance().hasValidFences() && LocationServiceLibPlugin.hasFineLocationPermission()) {

            if (this.locationManager == null) {
                this.locationManager = (LocationManager) applicationContext.getSystemService(Context.LOCATION_SERVICE);
            }

            setInitialLocation();

            setBestInitialTrackingInterval();
            long minTimeInterval = currentRequestInterval;
            float minDistance = 0;

            requestLocationUpdates(this.usingProvider, minTimeInterval, minDistance, locationListener);

            startGeoFenceTask();

            isTracking = true;

            return true;

        }

        Log.d(TAG, "GPS is not accepted, tracking not started or there are no geo-fences to track.");
        return false;
    }

    /**
     * Can run on the Timer thread when a tick finds no valid fences; it cancels the task, purges
     * cancelled tasks from the queue, stops TimerManager's timers and persists tracked locations
     * and trigger events.
     */
    public void stopTracking() {

        removeUpdates();

        if (this.checkGeoFencesTask != null) {
            this.checkGeoFencesTask.cancel();
        }
        if (this.geofenceTimer != null) {
            this.geofenceTimer.purge();
        }

        isTracking = false;

        timerManager.stopTimers();

        TrackedLocationsStore.getInstance().saveLocationList();

        TriggerEventsStore.getInstance().saveLocationList();

    }

    /**
     * Returns true whenever a cached fix exists, even if it is not adopted because the current
     * best is better.
     */
    private boolean setInitialLocation() {
        Location lastKnownLocation = getLastKnownLocation(this.usingProvider);
        if (lastKnownLocation != null) {
            if (isBetterLocation(lastKnownLocation)) {
                synchronized (OBJECT_LOCK) {
                    this.currentBestLocation = lastKnownLocation;
                }
                addTrackedLocation(lastKnownLocation);
            }
            return true;
        } else {
            Log.d(TAG, "No last known location found with provider: " + this.usingProvider);
        }
        return false;
    }

    /**
     * Runs on the Timer thread, first 1 second after scheduling and then every 5 seconds.
     */
    private class GeoFenceTimerTask extends TimerTask {
        @Override
        public void run() {
            Log.d(TAG, "Checking geofences....");

            // The fence check and interval revalidation below are skipped in this tick after
            // stopTracking.
            if (!LocationStore.getInstance().hasValidFences() || !LocationServiceLibPlugin.hasFineLocationPermission()) {
                stopTracking();
                return;
            }

            // The elapsed time is only logged.
            long startTime = System.currentTimeMillis();

            float closest_distance = checkGeoFences();

            long calcTime = System.currentTimeMillis() - startTime;
            Log.d(TAG, calcTime + " milliseconds, closest_distance " + closest_distance);

            // A NaN distance, from no fix, a fix worse than 1000 m or no counted fence, makes a
            // recomputed interval 60 seconds.
            revalidateRequestInterval(closest_distance);
        }
    }

    /**
     * Example: a fix 75 m from the nearest fence, with no tracking periods and no configured
     * bands, gives 10 seconds; without a usable fix it gives one minute.
     */
    private void setBestInitialTrackingInterval() {

        long interval;

        float closest_distance = checkGeoFences();

        if (!Float.isNaN(closest_distance)) {
            interval = getLocationRequestInterval(closest_distance);
        } else {
            interval = MINUTE;
        }
        Log.d(TAG, "setBestInitialTrackingInterval: Setting request interval to: " + interval);
        ClientLog.debug(TAG, "setBestInitialTrackingInterval : request interval: " + interval);

        // Stamping the time here makes the first revalidation wait one full interval.
        requestIntervalSetTime = System.currentTimeMillis();
        currentRequestInterval = interval;
    }

    /**
     * The interval is reviewed only once it has been in force longer than itself. Example: 20
     * seconds set at time 0; ticks at 5, 10 and 15 seconds leave it alone, and the first tick past
     * 20 seconds recomputes it.
     */
    private void revalidateRequestInterval(float distance) {

        long timeSinceRequestSet = System.currentTimeMillis() - requestIntervalSetTime;

        long currentRequestIntervalSeconds = currentRequestInterval / SECOND;
        long timeSinceRequestSetSeconds = timeSinceRequestSet / SECOND;
        Log.d(TAG, "Time since the last request interval was set: " + timeSinceRequestSetSeconds + " seconds.");
        Log.d(TAG, "Current request interval: " + currentRequestIntervalSeconds + " seconds.");

        // Check if the current request interval has expired
        if (timeSinceRequestSet > currentRequestInterval) {
            long requestInterval = getLocationRequestInterval(distance);
            Log.d(TAG, "Changing request interval to: " + requestInterval);
            // The stamp is reset even when the interval stays the same, so the next review waits
            // another full interval.
            requestIntervalSetTime = System.currentTimeMillis();
            // Only change interval if the suggested interval is different
            if (currentRequestInterval != requestInterval) {
                currentRequestInterval = requestInterval;
                Message locationRequestMessage = locationRequestHandler.obtainMessage();
                Bundle locationRequestBundle = new Bundle();
                locationRequestBundle.putLong("request_interval", requestInterval);
                locationRequestMessage.setData(locationRequestBundle);
                // The new request is applied on the main looper, where the listener is registered;
                // this method itself runs on the Timer thread.
                locationRequestHandler.sendMessage(locationRequestMessage);
            }
        }
    }

    /**
     * Determines whether a location update is better than the current best location.
     */
    private boolean isBetterLocation(final Location location) {
        // Any fix is accepted while there is no best location yet.
        if (currentBestLocation == null) {
            return true;
        }
        Log.d(TAG, "Current best location is from: " + new Date(currentBestLocation.getTime()));
        // Uses elapsed realtime, which keeps counting through sleep, so wall-clock changes do not
        // skew the age comparison; 120000 ms is two minutes.
        final long timeDelta = LocationCompat.getElapsedRealtimeMillis(location) - LocationCompat.getElapsedRealtimeMillis(currentBestLocation);
        final boolean isSignificantlyNewer = timeDelta > 120000;
        final boolean isSignificantlyOlder = timeDelta < -120000;
        final boolean isNewer = timeDelta > 0;
        if (isSignificantlyNewer) {
            return true;
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Accuracy is a radius in metres, so a positive delta means the new fix is worse. The int
        // cast truncates: 10.9 m against 10.2 m gives 0, counted as neither more nor less
        // accurate.
        final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        final boolean isLessAccurate = accuracyDelta > 0;
        final boolean isMoreAccurate = accuracyDelta < 0;
        final boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        final boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

        // Example: a fix 30 seconds newer with 150 m accuracy against 20 m gives a delta of 130,
        // so it is less accurate but not significantly; it is accepted only from the same
        // provider.
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else return isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
    }

    /**
     * Null-safe: two null providers count as the same.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    private void checkGeoFencesOnAppOpen() {
        LocationStore locationStore = LocationStore.getInstance();
        // Holds the lock so confirmation does not interleave with a fence pass.
        synchronized (OBJECT_LOCK) {
            String[] mGeoIds = locationStore.getSurveyIds();

            for (String key : mGeoIds) {
                if (locationStore.isVisited(key)) {
                    locationStore.setVisitedConfirmed(key, true);
                }
            }
        }
    }

    /**
     * Fetches a list of nearby geo-fences from LocationStore then goes through them checking if the
     * current location is inside any of them. If the location is inside the geo-fence, it checks if the geo-fence
     * is set to trigger directly when first encountered or if to trigger when inside for some time.
     * Returns the distance from the closest geo-fence.
     * @return float
     */
    private float checkGeoFences() {
        synchronized (OBJECT_LOCK) {

            // A reused one-slot buffer that distanceBetween fills with the distance in metres.
            float[] distance = new float[1];

            if (currentBestLocation == null) {
                return Float.NaN;
            }

            // A fix with an accuracy radius above 1000 m is too coarse for fence checks, and
            // callers treat NaN as unknown.
            if (currentBestLocation.getAccuracy() > 1000) {
                return Float.NaN;
            }

            float closest_distance = Float.MAX_VALUE;
            LocationStore locationStore = LocationStore.getInstance();
            String[] keys = locationStore.getSurveyIds();
            List<GeoFence> geoFences;

            for (String current_key : keys) {

                boolean isVisitedConfirmed = locationStore.isVisitedConfirmed(current_key);

                // Fences of surveys already confirmed as visited are neither checked nor counted
                // toward the closest distance.
                if (!isVisitedConfirmed) {
                    geoFences = locationStore.getNearbyGeoFences(current_key, currentBestLocation.getLatitude(), currentBestLocation.getLongitude());
                    for (GeoFence geoFence : geoFences) {

                        // Check if the current location is within a geo-fence's area.
                        Location.distanceBetween(
                                geoFence.getLatitude(),
                                geoFence.getLongitude(),
                                currentBestLocation.getLatitude(),
                                currentBestLocation.getLongitude(),
                                distance
                        );
                        // Inside means strictly less than the radius; fences with id -1 are never
                        // entered or exited but still count toward the closest distance.
                        if (distance[0] < geoFence.getRadius() && geoFence.getGeoFenceId() != -1) {

                            // Entry is stored once per stay, both in memory and through the store.
                            if (!geoFence.isEntered()) {
                                locationStore.storeEntered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), true);
                                geoFence.setEntered(true);
                                ClientLog.info(TAG, "checkGeoFences setEntered : entered: " + true + " survey_id: " + geoFence.getSurveyId() + " geo-fence id: " +  geoFence.getGeoFenceId());
                            }

                            // Let the timer manager decide whether the geo-fence should trigger while inside it.
                            // A geo-fence handled here is not counted toward the closest distance.
                            if (timerManager.whenInsideGeoFence(geoFence, currentBestLocation)) {
                                // The diary flag limits triggering to once per stay; it is cleared
                                // on exit, and a fence already triggered is skipped by continue,
                                // so it does not shorten the interval.
                                if (!geoFence.isDiaryTriggered()) {

                                    geoFence.setTriggered(true);
                                    geoFence.setTriggerLocation(currentBestLocation.toString());
                                    geoFence.setTriggerLatitude(currentBestLocation.getLatitude());
                                    geoFence.setTriggerLongitude(currentBestLocation.getLongitude());
                                    geoFence.setTriggerAccuracy(currentBestLocation.getAccuracy());
                                    geoFence.setTriggerTime(currentBestLocation.getTime());
                                    locationStore.storeTriggered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), true);
                                    locationStore.storeTriggerLocation(geoFence.getSurveyId(), geoFence.getGeoFenceId(), currentBestLocation);
                                    geoFence.setDiaryTriggered(true);
                                    locationStore.storeDiaryTriggered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), true);
                                    if (!isVisitedConfirmed) {
                                        ClientLog.debug(TAG, "whenInsideGeoFence == true. " + geoFence);
                                        locationStore.storeTriggerInformation(geoFence, currentBestLocation);
                                        // The survey is triggered with the current app-active
                                        // state.
                                        LocationServiceLibPlugin.triggerSurvey(geoFence, isAppActive);

                                        Log.d(TAG, "Reached a geo-fence. Latitude: " + geoFence.getLatitude() + " Longitude: " + geoFence.getLongitude() + " Radius: " + geoFence.getRadius() + " Survey id: " + geoFence.getSurveyId());
                                        // A freshly triggered fence is left out of the closest
                                        // distance.
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            }
                        } else if (geoFence.getGeoFenceId() != -1) {

                            // TimerManager is told about the exit before the entered flag is
                            // cleared and persisted.
                            if (geoFence.isEntered()) {
                                // Left a geo-fence
                                timerManager.onExitGeoFence(geoFence, currentBestLocation, isAppActive);
                                geoFence.setEntered(false);
                                ClientLog.info(TAG, "checkGeoFences setEntered : entered: " + false + " survey_id: " + geoFence.getSurveyId() + " geo-fence id: " +  geoFence.getGeoFenceId());
                                locationStore.storeEntered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), false);
                            }

                            // Clearing the diary flag lets the next entry trigger again.
                            if (geoFence.isDiaryTriggered()) {
                                geoFence.setDiaryTriggered(false);
                                locationStore.storeDiaryTriggered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), false);
                            }

                        }
                        // Check if this geo-fence is closer than any geo-fence we examined before
                        if (distance[0] < closest_distance) {
                            // A fence the location is inside, but whose TimerManager wait has not
                            // finished, still counts here, so its small distance keeps the request
                            // interval short.
                            closest_distance = distance[0];
                        }

                    }
                }

            }

            Log.d(TAG, "Distance to closest geo-fence: " + closest_distance);
            // MAX_VALUE remains when no fence was counted: no survey ids, all confirmed, no nearby
            // fences, or every fence skipped by continue.
            if (closest_distance == Float.MAX_VALUE) {
                return Float.NaN;
            }
            return closest_distance;
        }
    }

    // Start a timer that regularly examines whether the current location is inside a geo-fence
    private void startGeoFenceTask() {
        if (this.checkGeoFencesTask != null) {
            this.checkGeoFencesTask.cancel();
        }
        this.checkGeoFencesTask = new GeoFenceTimerTask();
        // Timer.schedule with a period uses fixed delay: 1 second until the first run, then 5
        // seconds between runs.
        getTimer().schedule(checkGeoFencesTask, 1000, 5000);
    }

    /**
     * Determines the best location request interval based on if there are surveys set for tracking and
     * the suggested intervals set for different distances in a geo-fence.
     * @param closest_distance distance to the closest geo-fence, or NaN if unknown
     * @return long
     */
    private long getLocationRequestInterval(float closest_distance) {

        // Order of precedence: the minimum tracking period by TrackingPeriod's own ordering,
        // unless its interval is 0 or Long.MAX_VALUE; then the first configured band holding the
        // distance, start inclusive and end exclusive; then the built-in table.
        TrackedLocationsStore trackedLocationsStore = TrackedLocationsStore.getInstance();
        List<TrackingPeriod> trackingPeriodList = trackedLocationsStore.getTrackingPeriods(false);

        if (trackingPeriodList.size() > 0) {
            TrackingPeriod trackingPeriod = Collections.min(trackingPeriodList);
            if (trackingPeriod.getInterval() != 0 && trackingPeriod.getInterval() != Long.MAX_VALUE) {
                return trackingPeriod.getInterval();
            }
        }

        if (this.intervals.size() > 0) {
            for (LocationRequestInterval interval : intervals) {
                if (closest_distance >= interval.getIntervalStart() && closest_distance < interval.getIntervalEnd()) {
                    return interval.getRequestInterval();
                }
            }
        }

        // Example: 1500 m falls in the 1000 to 2000 m band and gives 30 seconds. NaN fails every
        // comparison here and falls through to 60 seconds.
        if (closest_distance < 50) {
            return 5 * 1000; // 5 sec
        } else if (closest_distance >= 50 && closest_distance < 100) {
            return 10 * 1000; // 10 sec
        } else if (closest_distance >= 100 && closest_distance < 1000) {
            return 20 * 1000; // 20 sec
        } else if (closest_distance >= 1000 && closest_distance < 2000) {
            return 30 * 1000; // 30 sec
        } else if (closest_distance >= 2000 && closest_distance < 5000) {
            return 1 * 60 * 1000; // 1 min
        } else if (closest_distance >= 5000 && closest_distance < 10000) {
            return 2 * 60 * 1000; // 2 min
        } else if (closest_distance >= 10000 && closest_distance < 20000) {
            return 10 * 60 * 1000; // 10 min
        } else if (closest_distance >= 20000) {
            return 30 * 60 * 1000; // 30 min
        }

        if (Float.isNaN(closest_distance)) {
            return 60 * 1000;
        } else {
            return 10 * 60 * 1000; // Default to 10 min request interval
        }

    }

    public boolean isTracking() {
        return isTracking;
    }

    /**
     * TimerManager re-checks its trigger tasks even when tracking is off; the request interval is
     * reviewed only while tracking.
     */
    public void fencesUpdated() {
        timerManager.checkTriggerTasks();
        if (isTracking) {
            revalidateOnGeofenceUpdate();
        }
    }

    // Check the request interval every time the geo-fences are updated
    private void revalidateOnGeofenceUpdate() {
        // This pass can itself record entries, exits and triggers.
        float closest_distance = checkGeoFences();
        long requestInterval = getLocationRequestInterval(closest_distance);
        // Only change interval to a smaller one
        if (requestInterval < currentRequestInterval) {
            Log.d(TAG, "Changing request interval to: " + requestInterval);
            requestIntervalSetTime = System.currentTimeMillis();
            currentRequestInterval = requestInterval;
            Message locationRequestMessage = locationRequestHandler.obtainMessage();
            Bundle locationRequestBundle = new Bundle();
            locationRequestBundle.putLong("request_interval", requestInterval);
            locationRequestMessage.setData(locationRequestBundle);
            locationRequestHandler.sendMessage(locationRequestMessage);
        }
    }

    /**
     * No-op before the first startTracking has obtained a manager.
     */
    private void removeUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    private Timer getTimer() {
        if (this.geofenceTimer == null) {
            this.geofenceTimer = new Timer();
        }

        return this.geofenceTimer;

    }

    /**
     * Replaces the configured bands; they take effect the next time an interval is computed, not
     * at once.
     */
    public void updateLocationRequestIntervals() {
        LocationRequestIntervalStore request_intervals = LocationRequestIntervalStore.getInstance();
        this.intervals = request_intervals.getLocationRequestIntervals();

    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that creation happen once.
     */
    private static class GeoFenceManagerHolder {
        public static final GeoFenceManager INSTANCE = new GeoFenceManager();
    }

    /**
     * Stores a fix as JSON with the same location-* keys that addTriggerEvent uses; on a JSON
     * error the fix is logged and dropped.
     */
    private void addTrackedLocation(Location location) {
        JSONObject jsonLocation = new JSONObject();
        try {
            jsonLocation.put("location-latitude", location.getLatitude());
            jsonLocation.put("location-longitude", location.getLongitude());
            jsonLocation.put("location-accuracy", location.getAccuracy());
            jsonLocation.put("location-speed", location.getSpeed());
            jsonLocation.put("location-time", location.getTime());
            jsonLocation.put("location-provider", location.getProvider());

            TrackedLocationsStore tracked_locations = TrackedLocationsStore.getInstance();
            tracked_locations.addTrackedLocation(jsonLocation);
        } catch (JSONException e) {
            Log.d(TAG, "Could not create location json.");
            e.printStackTrace();
        }
    }

    /**
     * Adds push and survey fields to the location-* keys used for tracked locations; the location
     * must not be null, because its getters are called directly.
     */
    public void addTriggerEvent(Location location, String pushId, String pushMessage, String notification, String surveyId) {
        JSONObject jsonLocation = new JSONObject();
        try {
            jsonLocation.put("alias", pushId);
            jsonLocation.put("name", pushMessage);
            jsonLocation.put("notification", notification);
            jsonLocation.put("survey_id", surveyId);
            jsonLocation.put("location-latitude", location.getLatitude());
            jsonLocation.put("location-longitude", location.getLongitude());
            jsonLocation.put("location-accuracy", location.getAccuracy());
            jsonLocation.put("location-speed", location.getSpeed());
            jsonLocation.put("location-time", location.getTime());
            jsonLocation.put("location-provider", location.getProvider());

            TriggerEventsStore trigger_events = TriggerEventsStore.getInstance();
            trigger_events.addTriggerEvent(jsonLocation);
        } catch (JSONException e) {
            Log.d(TAG, "Could not create location json.");
            e.printStackTrace();
        }
    }

}
