package com.evbevia.reactor.locationservicelib;

import android.location.Location;
import android.util.Log;

import com.drabevan.lclib.LumiCompassLibPlugin;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The surveys that have geo-fences. Each survey names the resource file whose SQLite table holds
 * its fences (see GeoFenceDB), and records whether it was visited, that is triggered, and whether
 * the visit was confirmed by the app coming to the foreground afterwards; the fences of a
 * confirmed survey are no longer checked. The surveys are kept in locationstore.json in the LC
 * folder, beside the tracked locations and trigger events:
 * { "surveys": { "<survey id>": { "resource_id": "<resource file id>", "visited": false,
 *   "visited_confirmed": false, "trigger_information": { ... } } } }
 * Nothing in the app writes the surveys (LocationServiceLibPlugin is not registered), so they are
 * what the file holds. It is read on each call, the way the notification list reads its file, so
 * the service thread, the checks and a restarted service all see the same surveys.
 * The state of each fence (entered, timers, triggers) is written to its row in the survey's table.
 */
public class LocationStore {

    private static final String TAG = "LocationStore";

    private static final String LOCATION_STORE_FILE = "locationstore.json";
    private static final String SURVEYS = "surveys";
    private static final String RESOURCE_ID = "resource_id";
    private static final String VISITED = "visited";
    private static final String VISITED_CONFIRMED = "visited_confirmed";
    private static final String TRIGGER_INFORMATION = "trigger_information";

    private final Map<String, GeoFenceDB> geoFenceDBs = new HashMap<>();

    private LocationStore() {
    }

    public static LocationStore getInstance() {
        return LocationStoreHolder.INSTANCE;
    }

    public synchronized String[] getSurveyIds() {
        List<String> surveyIds = new ArrayList<>();
        Iterator<String> keys = loadSurveys().keys();
        while (keys.hasNext()) {
            surveyIds.add(keys.next());
        }
        return surveyIds.toArray(new String[0]);
    }

    /**
     * True when a survey whose visit is not confirmed yet has at least one fence to check.
     */
    public synchronized boolean hasValidFences() {
        for (String surveyId : getSurveyIds()) {
            if (!isVisitedConfirmed(surveyId)) {
                GeoFenceDB geoFenceDB = getGeoFenceDB(surveyId);
                if (geoFenceDB != null && geoFenceDB.hasFences()) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized boolean isVisited(String surveyId) {
        return getSurvey(surveyId).optBoolean(VISITED);
    }

    public synchronized void setVisited(String surveyId, boolean visited) {
        putSurveyValue(surveyId, VISITED, visited);
    }

    public synchronized boolean isVisitedConfirmed(String surveyId) {
        return getSurvey(surveyId).optBoolean(VISITED_CONFIRMED);
    }

    public synchronized void setVisitedConfirmed(String surveyId, boolean visitedConfirmed) {
        putSurveyValue(surveyId, VISITED_CONFIRMED, visitedConfirmed);
    }

    /**
     * The fences that GeoFenceDB returns for the position; empty when the survey's database can't
     * be opened.
     */
    public synchronized List<GeoFence> getNearbyGeoFences(String surveyId, double latitude, double longitude) {
        GeoFenceDB geoFenceDB = getGeoFenceDB(surveyId);
        if (geoFenceDB == null) {
            return new ArrayList<>();
        }
        return geoFenceDB.getNearbyGeoFences(latitude, longitude);
    }

    /**
     * All fences of the survey; empty when its database can't be opened.
     */
    public synchronized List<GeoFence> getFences(String surveyId) {
        GeoFenceDB geoFenceDB = getGeoFenceDB(surveyId);
        if (geoFenceDB == null) {
            return new ArrayList<>();
        }
        return geoFenceDB.getFences(null);
    }

    public synchronized void storeEntered(String surveyId, int geoFenceId, boolean entered) {
        updateFence(surveyId, geoFenceId, "entered", entered ? "1" : "0");
    }

    public synchronized void storeTriggered(String surveyId, int geoFenceId, boolean triggered) {
        updateFence(surveyId, geoFenceId, "triggered", triggered ? "1" : "0");
    }

    public synchronized void storeDiaryTriggered(String surveyId, int geoFenceId, boolean diaryTriggered) {
        updateFence(surveyId, geoFenceId, "diary_triggered", diaryTriggered ? "1" : "0");
    }

    public synchronized void storeEntryTime(String surveyId, int geoFenceId, long entryTime) {
        updateFence(surveyId, geoFenceId, "entry_time", String.valueOf(entryTime));
    }

    public synchronized void storeTimerStart(String surveyId, int geoFenceId, long timerStart) {
        updateFence(surveyId, geoFenceId, "timer_start", String.valueOf(timerStart));
    }

    public synchronized void storeTriggerLocation(String surveyId, int geoFenceId, Location location) {
        GeoFenceDB geoFenceDB = getGeoFenceDB(surveyId);
        if (geoFenceDB != null) {
            geoFenceDB.updateFence(geoFenceId,
                    new String[]{"trigger_latitude", "trigger_longitude", "trigger_accuracy", "trigger_time"},
                    new String[]{String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()),
                            String.valueOf(location.getAccuracy()), String.valueOf(location.getTime())});
        }
    }

    /**
     * Keeps with the survey which fence triggered it, and where and when.
     */
    public synchronized void storeTriggerInformation(GeoFence geoFence, Location location) {
        JSONObject triggerInformation = new JSONObject();
        try {
            triggerInformation.put("geo_fence_id", geoFence.getGeoFenceId());
            triggerInformation.put("name", geoFence.getName());
            triggerInformation.put("alias", geoFence.getAlias());
            triggerInformation.put("trigger_message", geoFence.getTriggerMessage());
            triggerInformation.put("latitude", location.getLatitude());
            triggerInformation.put("longitude", location.getLongitude());
            triggerInformation.put("accuracy", location.getAccuracy());
            triggerInformation.put("time", location.getTime());
        } catch (JSONException e) {
            Log.w(TAG, "Could not create trigger information.", e);
            return;
        }
        putSurveyValue(geoFence.getSurveyId(), TRIGGER_INFORMATION, triggerInformation);
    }

    private JSONObject getSurvey(String surveyId) {
        JSONObject survey = loadSurveys().optJSONObject(surveyId);
        return survey != null ? survey : new JSONObject();
    }

    /**
     * Only surveys already in the store are changed; the store is saved right away.
     */
    private void putSurveyValue(String surveyId, String key, Object value) {
        JSONObject surveys = loadSurveys();
        JSONObject survey = surveys.optJSONObject(surveyId);
        if (survey == null) {
            return;
        }
        try {
            survey.put(key, value);
        } catch (JSONException e) {
            Log.w(TAG, "Could not store " + key + " of survey " + surveyId, e);
            return;
        }
        save(surveys);
    }

    private void updateFence(String surveyId, int geoFenceId, String column, String value) {
        GeoFenceDB geoFenceDB = getGeoFenceDB(surveyId);
        if (geoFenceDB != null) {
            geoFenceDB.updateFence(geoFenceId, column, value);
        }
    }

    /**
     * An open database is reused while the survey names the same resource file. Returns null when
     * the survey has no resource file or the file can't be opened.
     */
    private GeoFenceDB getGeoFenceDB(String surveyId) {
        String resourceId = getSurvey(surveyId).optString(RESOURCE_ID, null);
        GeoFenceDB geoFenceDB = geoFenceDBs.get(surveyId);
        if (geoFenceDB != null && resourceId != null && geoFenceDB.checkIfSame(surveyId, resourceId)) {
            return geoFenceDB;
        }
        if (geoFenceDB != null) {
            geoFenceDB.destroyDb();
            geoFenceDBs.remove(surveyId);
        }
        if (resourceId == null) {
            return null;
        }
        try {
            geoFenceDB = new GeoFenceDB(surveyId, resourceId);
        } catch (FileNotFoundException | DBException e) {
            Log.d(TAG, "No geo-fences for survey " + surveyId + ": " + e.getMessage());
            return null;
        }
        geoFenceDBs.put(surveyId, geoFenceDB);
        return geoFenceDB;
    }

    /**
     * A missing or unreadable file gives no surveys.
     */
    private JSONObject loadSurveys() {
        JSONObject surveys = LumiCompassLibPlugin.getJSONData(LOCATION_STORE_FILE).optJSONObject(SURVEYS);
        return surveys != null ? surveys : new JSONObject();
    }

    private void save(JSONObject surveys) {
        try {
            LumiCompassLibPlugin.setJSONData(LOCATION_STORE_FILE, new JSONObject().put(SURVEYS, surveys));
        } catch (JSONException e) {
            Log.w(TAG, "Could not save the location store.", e);
        }
    }

    private static class LocationStoreHolder {
        public static final LocationStore INSTANCE = new LocationStore();
    }
}
