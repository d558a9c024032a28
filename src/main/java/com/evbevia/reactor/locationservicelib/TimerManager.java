package com.evbevia.reactor.locationservicelib;

import android.location.Location;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Decides when a geo-fence triggers its survey. A fence without timers triggers on entry, or on
 * exit when its trigger event is "exit". A "dwell" timer asks for a stay of the timer time
 * inside the fence: an entry fence triggers once the stay is that long, an exit fence triggers on
 * leaving after such a stay. A "regular" timer starts on entry (on exit for an exit fence) and
 * triggers when it runs out, wherever the user is by then. Entry times and timer starts are
 * written to the fence rows, so a restarted service goes on from them.
 */
public class TimerManager {

    private static final String TAG = "TimerManager";

    private static final String TIMER_TYPE_DWELL = "dwell";
    private static final String TIMER_TYPE_REGULAR = "regular";

    private final Timer timer = new Timer("GeoFenceTimers", true);
    /**
     * Running regular timers by survey id and fence id.
     */
    private final Map<String, TimerTask> triggerTasks = new HashMap<>();
    private volatile boolean isAppActive;

    private TimerManager() {
    }

    public static TimerManager getInstance() {
        return TimerManagerHolder.INSTANCE;
    }

    public void setAppActiveFlag(boolean isActive) {
        isAppActive = isActive;
    }

    /**
     * Called for every check that finds the location inside the fence. Returns true when the fence
     * should trigger now; GeoFenceManager then triggers it once per stay.
     */
    public boolean whenInsideGeoFence(GeoFence geoFence, Location location) {
        if (!geoFence.hasTimers()) {
            return !GeoFence.TRIGGER_EVENT_EXIT.equals(geoFence.getTriggerEvent());
        }
        long now = System.currentTimeMillis();
        if (geoFence.getEntryTime() == 0) {
            geoFence.setEntryTime(now);
            LocationStore.getInstance().storeEntryTime(geoFence.getSurveyId(), geoFence.getGeoFenceId(), now);
        }
        if (GeoFence.TRIGGER_EVENT_EXIT.equals(geoFence.getTriggerEvent())) {
            return false;
        }
        if (TIMER_TYPE_DWELL.equals(geoFence.getTimerType())) {
            return now - geoFence.getEntryTime() >= geoFence.getTimerTime();
        }
        // A regular timer is started once per stay: a fence that already triggered during this
        // stay starts no new one.
        if (geoFence.getTimerStart() == 0 && !geoFence.isDiaryTriggered()) {
            startTimer(geoFence, now);
        }
        return false;
    }

    /**
     * Called when a check finds the location outside a fence that was entered.
     */
    public void onExitGeoFence(GeoFence geoFence, Location location, boolean isAppActive) {
        long now = System.currentTimeMillis();
        if (GeoFence.TRIGGER_EVENT_EXIT.equals(geoFence.getTriggerEvent())) {
            if (!geoFence.hasTimers()) {
                trigger(geoFence, location, isAppActive);
            } else if (TIMER_TYPE_DWELL.equals(geoFence.getTimerType())) {
                if (geoFence.getEntryTime() != 0 && now - geoFence.getEntryTime() >= geoFence.getTimerTime()) {
                    trigger(geoFence, location, isAppActive);
                }
            } else {
                startTimer(geoFence, now);
            }
        }
        // The next entry starts a new stay.
        geoFence.setEntryTime(0);
        LocationStore.getInstance().storeEntryTime(geoFence.getSurveyId(), geoFence.getGeoFenceId(), 0);
    }

    /**
     * Cancels the running timers. Their starts stay in the fence rows, so checkTriggerTasks can
     * start them again.
     */
    public synchronized void stopTimers() {
        for (TimerTask task : triggerTasks.values()) {
            task.cancel();
        }
        triggerTasks.clear();
        timer.purge();
    }

    /**
     * Starts again, for the time that is left, the timers stored in the fence rows of the surveys
     * whose fences are still checked, after the fences changed or the service started again.
     */
    public synchronized void checkTriggerTasks() {
        stopTimers();
        LocationStore locationStore = LocationStore.getInstance();
        for (String surveyId : locationStore.getSurveyIds()) {
            if (locationStore.isVisitedConfirmed(surveyId)) {
                continue;
            }
            for (GeoFence geoFence : locationStore.getFences(surveyId)) {
                if (geoFence.getTimerStart() != 0 && geoFence.hasTimers() && TIMER_TYPE_REGULAR.equals(geoFence.getTimerType())) {
                    schedule(geoFence, geoFence.getTimerStart());
                }
            }
        }
    }

    private void startTimer(GeoFence geoFence, long now) {
        geoFence.setTimerStart(now);
        LocationStore.getInstance().storeTimerStart(geoFence.getSurveyId(), geoFence.getGeoFenceId(), now);
        schedule(geoFence, now);
    }

    /**
     * A timer whose time has already run out fires at once.
     */
    private synchronized void schedule(final GeoFence geoFence, long timerStart) {
        final String key = geoFence.getSurveyId() + ":" + geoFence.getGeoFenceId();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                synchronized (TimerManager.this) {
                    triggerTasks.remove(key);
                }
                LocationStore locationStore = LocationStore.getInstance();
                geoFence.setTimerStart(0);
                locationStore.storeTimerStart(geoFence.getSurveyId(), geoFence.getGeoFenceId(), 0);
                Location location = GeoFenceManager.getInstance().getCurrentBestLocation();
                if (location == null || locationStore.isVisitedConfirmed(geoFence.getSurveyId())) {
                    Log.d(TAG, "Timer of geo-fence " + key + " ran out without a trigger.");
                    return;
                }
                // Marked as triggered during this stay, so the fence starts no new timer until
                // the location has been outside it.
                geoFence.setDiaryTriggered(true);
                locationStore.storeDiaryTriggered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), true);
                trigger(geoFence, location, isAppActive);
            }
        };
        TimerTask previous = triggerTasks.put(key, task);
        if (previous != null) {
            previous.cancel();
        }
        long delay = Math.max(0, timerStart + geoFence.getTimerTime() - System.currentTimeMillis());
        timer.schedule(task, delay);
    }

    /**
     * Records the trigger with the fence and its survey the way GeoFenceManager does for a fence
     * that triggers inside, then triggers the survey.
     */
    private void trigger(GeoFence geoFence, Location location, boolean isAppActive) {
        LocationStore locationStore = LocationStore.getInstance();
        geoFence.setTriggered(true);
        geoFence.setTriggerLocation(location.toString());
        geoFence.setTriggerLatitude(location.getLatitude());
        geoFence.setTriggerLongitude(location.getLongitude());
        geoFence.setTriggerAccuracy(location.getAccuracy());
        geoFence.setTriggerTime(location.getTime());
        locationStore.storeTriggered(geoFence.getSurveyId(), geoFence.getGeoFenceId(), true);
        locationStore.storeTriggerLocation(geoFence.getSurveyId(), geoFence.getGeoFenceId(), location);
        locationStore.storeTriggerInformation(geoFence, location);
        Log.d(TAG, "Geo-fence " + geoFence.getGeoFenceId() + " of survey " + geoFence.getSurveyId() + " triggered.");
        LocationServiceLibPlugin.triggerSurvey(geoFence, isAppActive);
    }

    private static class TimerManagerHolder {
        public static final TimerManager INSTANCE = new TimerManager();
    }
}
