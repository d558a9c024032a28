package com.evbevia.reactor.locationservicelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.StandIn.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.dorvovik.ResourceFileStore;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.lclib.LumiCompassLibPlugin;
import com.firebase.jobdispatcher.JobParameters;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import testsupport.TestApp;

/**
 * LocationService, started by Android, checks the fences of the surveys in locationstore.json
 * against the device's positions and triggers their surveys; LocationJobService restarts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private static final double LATITUDE = 60.1699;
    private static final double LONGITUDE = 24.9384;

    private Application app;
    private LocationManager locationManager;

    @Before
    public void grantLocation() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled("fused", true);
    }

    /**
     * The survey's resource file: its table "survey" + id holds one fence of radius 100 m here.
     */
    private static void writeFence(String resourceId, String surveyId, String message, String triggerEvent, String timerType, String timerTime) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(ResourceFileStore.getResourceFile(resourceId), null);
        db.execSQL("CREATE TABLE survey" + surveyId + " (id INTEGER PRIMARY KEY, name TEXT, alias TEXT, trigger_message TEXT,"
                + " latitude REAL, longitude REAL, radius INTEGER, trigger_event TEXT, timer_type TEXT, timer_time TEXT,"
                + " max_triggers TEXT, entered INTEGER DEFAULT 0, diary_triggered INTEGER DEFAULT 0, timer_start TEXT, entry_time TEXT,"
                + " triggered INTEGER DEFAULT 0, trigger_latitude REAL, trigger_longitude REAL, trigger_accuracy REAL, trigger_time INTEGER)");
        db.execSQL("INSERT INTO survey" + surveyId + " (id, name, alias, trigger_message, latitude, longitude, radius, trigger_event, timer_type, timer_time)"
                + " VALUES (1, 'Market', 'market', ?, ?, ?, 100, ?, ?, ?)",
                new Object[] {message, LATITUDE, LONGITUDE, triggerEvent, timerType, timerTime});
        db.close();
    }

    private static String fenceColumn(String resourceId, String surveyId, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceFileStore.getResourceFile(resourceId).getPath(), null, 0);
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM survey" + surveyId + " WHERE id = 1", null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }

    private static void writeLocationStore(String... surveyAndResourceIds) throws JSONException, IOException {
        JSONObject surveys = new JSONObject();
        for (int i = 0; i < surveyAndResourceIds.length; i += 2) {
            surveys.put(surveyAndResourceIds[i], new JSONObject().put("resource_id", surveyAndResourceIds[i + 1]));
        }
        try (FileOutputStream out = new FileOutputStream(new File(LumiCompassLibPlugin.createLCFolder(), "locationstore.json"))) {
            out.write(new JSONObject().put("surveys", surveys).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Location position(double latitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(LONGITUDE);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /**
     * The texts of the location notifications in the notification list, and of the notifications
     * shown, for the survey.
     */
    private List<String> notificationsOf(String surveyId) {
        List<String> texts = new ArrayList<>();
        JSONArray list = LumiCompassLibNotificationList.getInstance().getNotificationList();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (surveyId.equals(item.optString("survey_id")) && "location_notification".equals(item.optString("type"))) {
                texts.add("listed: " + item.optString("text"));
            }
        }
        for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (text.contains(surveyId)) {
                texts.add("shown: " + text);
            }
        }
        return texts;
    }

    private static void rewindEntryTime(String resourceId, String surveyId, long millis) {
        long entryTime = Long.parseLong(fenceColumn(resourceId, surveyId, "entry_time"));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(ResourceFileStore.getResourceFile(resourceId).getPath(), null, 0);
        db.execSQL("UPDATE survey" + surveyId + " SET entry_time = ?", new Object[] {entryTime - millis});
        db.close();
    }

    @Test
    public void fencesTriggerTheirSurveysByTheirTimersAndEvents() throws Exception {
        TestApp.start();
        writeFence("fences41", "41", "Survey 41 after a minute at the market", "entry", "dwell", "60");
        writeFence("fences42", "42", "Survey 42 on leaving after a minute", "exit", "dwell", "60");
        writeFence("fences44", "44", "Survey 44 a second after arriving", "entry", "regular", "1");
        writeLocationStore("41", "fences41", "42", "fences42", "44", "fences44");
        shadowOf(locationManager).simulateLocation(position(LATITUDE + 0.0001));

        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class).create().startCommand(0, 1);
        GeoFenceManager geoFenceManager = GeoFenceManager.getInstance();
        assertTrue(geoFenceManager.isTracking());
        assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
                .anyMatch(job -> job.getService().getClassName().equals(LocationJobService.class.getName())));
        // All entered; 41 waits for its minute, 42 for the exit, 44's timer runs.
        assertEquals("1", fenceColumn("fences41", "41", "entered"));
        assertEquals("1", fenceColumn("fences42", "42", "entered"));
        assertEquals(List.of(), notificationsOf("41"));
        waitFor("the regular timer", () -> notificationsOf("44").size() == 2);
        assertEquals(List.of("listed: Survey 44 a second after arriving", "shown: Survey 44 a second after arriving"), notificationsOf("44"));

        // A minute inside.
        rewindEntryTime("fences41", "41", 60000);
        rewindEntryTime("fences42", "42", 60000);
        geoFenceManager.fencesUpdated();
        assertEquals(List.of("listed: Survey 41 after a minute at the market", "shown: Survey 41 after a minute at the market"), notificationsOf("41"));
        assertEquals(List.of(), notificationsOf("42"));
        assertTrue(LocationStore.getInstance().isVisited("41"));

        // A kilometre north.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        shadowOf(locationManager).simulateLocation(position(LATITUDE + 0.01));
        shadowOf(Looper.getMainLooper()).idle();
        geoFenceManager.fencesUpdated();
        assertEquals(List.of("listed: Survey 42 on leaving after a minute", "shown: Survey 42 on leaving after a minute"), notificationsOf("42"));
        assertEquals(2, notificationsOf("41").size());
        assertEquals("0", fenceColumn("fences41", "41", "entered"));
        assertEquals("0", fenceColumn("fences41", "41", "entry_time"));

        service.destroy();
        assertFalse(geoFenceManager.isTracking());
    }

    @Test
    public void restartJobStartsTheServiceOnlyWhileFencesRemain() throws Exception {
        LocationJobService job = Robolectric.buildService(LocationJobService.class).create().get();
        job.onStartJob((JobParameters) null);
        assertNull(shadowOf(app).getNextStartedService());

        writeFence("fences43", "43", "Survey 43", "entry", "", "");
        writeLocationStore("43", "fences43");
        job.onStartJob((JobParameters) null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
    }
}
