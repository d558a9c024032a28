package com.drabevan.lclib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.reminders.LocalNotification;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.dorvovik.Re4ctorApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The notification centre: entries of every kind stored, counted while unread, and archived after
 * the storage period by the job the plugin schedules at start.
 */
@RunWith(RobolectricTestRunner.class)
public class LumiCompassLibNotificationListTest {

	private final LumiCompassLibNotificationList list = LumiCompassLibNotificationList.getInstance();

	@After
	public void stop() {
		SayUISession.stop();
		list.deleteNotificationListData();
	}

	private static LocalNotification reminder(String text) {
		LocalNotification reminder = new LocalNotification();
		reminder.setFireDate(Calendar.getInstance());
		reminder.setAlertBody(text);
		reminder.setSurveyId("42");
		return reminder;
	}

	/**
	 * Entries of the days before, in the list's file as the app left them.
	 */
	private static void storeEarlier(JSONObject... entries) throws Exception {
		File file = new File(Re4ctorApplication.currentApp.getDir("NotificationList", Context.MODE_PRIVATE), "notification_center_list.json");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(new JSONArray(Arrays.asList(entries)).toString());
		}
	}

	private static JSONObject entry(String text, int daysOld) throws Exception {
		return new JSONObject().put("text", text).put("timestamp", System.currentTimeMillis() - daysOld * 24 * 3600000L)
				.put("is_read", false).put("type", "location_notification");
	}

	/**
	 * Runs the archiving job as JobScheduler does.
	 */
	private static void runArchivingJob() {
		Robolectric.buildService(LumiCompassJobService.class).create().get().onStartJob((android.app.job.JobParameters) null);
	}

	@Test
	public void oldEntriesAreArchivedByTheScheduledJob() throws Exception {
		StandIn.start();
		ActivityController<KWPSmartPanelActivity> activity = SayUISession.logIn();

		JobScheduler scheduler = (JobScheduler) activity.get().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		JobInfo job = scheduler.getAllPendingJobs().stream()
				.filter(pending -> pending.getService().getClassName().equals(LumiCompassJobService.class.getName())).findFirst().get();
		assertEquals(60 * 60 * 1000, job.getIntervalMillis());

		// The home section keeps entries for 3 days.
		storeEarlier(entry("You are near the Everyday shop.", 4));
		list.storeLocalNotificationData(reminder("Please finish the survey Everyday life."));
		runArchivingJob();

		TextView badge = activity.get().findViewById(R.id.notificationCenterNumber);
		StandIn.waitFor("the badge", () -> badge.isShown() && badge.getText().toString().equals("2"));
		SayUISession.click(activity.get().findViewById(R.id.notificationCenterButton));
		SayUISession.waitForScreen(SayUINotificationCenterViewController.class);
		ListView rows = activity.get().findViewById(R.id.notification_center_list);
		StandIn.waitFor("the entries", () -> SayUISession.rows(rows).contains("Please finish the survey Everyday life."));
		assertFalse(SayUISession.rows(rows), SayUISession.rows(rows).contains("Everyday shop"));

		SayUISession.click(activity.get().findViewById(R.id.top_title_bar_archived));
		StandIn.waitFor("the archived entries", () -> SayUISession.rows(rows).contains("You are near the Everyday shop."));
		assertFalse(SayUISession.rows(rows), SayUISession.rows(rows).contains("Please finish"));
	}

	@Test
	public void unreadEntriesAreCountedUntilRead() throws Exception {
		list.storeLocationNotificationData("You are near the Everyday shop.", "42");
		list.storeLocalNotificationData(reminder("Please finish the survey Everyday life."));
		list.storePushNotificationData("{\"aps\": {\"alert\": {\"body\": \"New survey\"}}, \"c2dm\": {\"text\": \"A new survey is waiting.\"}}");
		assertEquals(3, list.getNumberOfNewNotifications());

		JSONArray entries = list.getNotificationList();
		assertEquals("location_notification", entries.getJSONObject(0).getString("type"));
		assertEquals("reminder_notification", entries.getJSONObject(1).getString("type"));
		assertEquals("A new survey is waiting.", entries.getJSONObject(2).getString("text"));
		list.setNotificationRead(entries.getJSONObject(1));
		assertEquals(2, list.getNumberOfNewNotifications());
		list.setNotificationRead(new JSONObject());
		assertEquals(2, list.getNumberOfNewNotifications());
		list.setAllNotificationsRead();
		assertEquals(0, list.getNumberOfNewNotifications());
	}

	@Test
	public void entriesAreArchivedAfterTheStoragePeriod() throws Exception {
		storeEarlier(entry("Eight days old", 8), entry("Six days old", 6));
		list.storeLocationNotificationData("New", "42");

		// Without a period from a section, a week.
		runArchivingJob();
		JSONArray entries = list.getNotificationList();
		assertTrue(entries.getJSONObject(0).optBoolean("archived"));
		assertFalse(entries.getJSONObject(1).optBoolean("archived"));
		assertFalse(entries.getJSONObject(2).optBoolean("archived"));
		// Entries of earlier versions get their ids.
		assertFalse(entries.getJSONObject(0).optString("id").isEmpty());
	}
}
