package com.drabevan.lclib.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.controllers.SayUIMultitypeInputViewController;
import com.dorvovik.Re4ctorApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * Survey reminders: scheduled when a survey starts, fired by their alarm, shown as a dialog with
 * sound and vibration or as a notification, and cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationManagerTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

	/**
	 * Each test is a process of its own: the manager, made once a process, belongs to this test's
	 * application.
	 */
	@Before
	public void newProcess() throws Exception {
		Constructor<LocalNotificationManager> constructor = LocalNotificationManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		Field instance = LocalNotificationManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, constructor.newInstance());
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	private ActivityController<KWPSmartPanelActivity> logIn() throws Exception {
		StandIn.start();
		return SayUISession.logIn();
	}

	private static LocalNotification reminder(String surveyId, String id) {
		LocalNotification reminder = new LocalNotification();
		reminder.setFireDate(Calendar.getInstance());
		reminder.setAlertTitle("Reminder");
		reminder.setAlertBody("Reminder " + id);
		reminder.setSurveyId(surveyId);
		reminder.setSectionId("s" + surveyId);
		reminder.setNotificationId(surveyId + ":" + id);
		return reminder;
	}

	/**
	 * The reminder dialog shown, or null; the engine's loading indicator is a progress dialog.
	 */
	private static AlertDialog reminderDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	@Test
	public void startedSurveyRemindsWithADialogSoundAndVibration() throws Exception {
		ActivityController<KWPSmartPanelActivity> activity = logIn();
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

		long start = System.currentTimeMillis();
		Re4ctorApplication.currentApp.getController().getCurrentSection().invokeTarget("__lc_open_survey(42)");
		SayUISession.waitForScreen(SayUIMultitypeInputViewController.class);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= start + 60 * 60000L && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60 * 60000L);
		assertTrue(LocalNotificationManager.getInstance().isLocalNotificationScheduled("42:finish"));

		alarms.fireAlarm(alarm);
		StandIn.waitFor("the reminder", () -> reminderDialog() != null);

		AlertDialog dialog = reminderDialog();
		assertEquals("Everyday life", shadowOf(dialog).getTitle().toString());
		assertEquals("Please finish the survey Everyday life.", shadowOf(dialog).getMessage().toString());
		assertEquals(500, shadowOf((Vibrator) activity.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertTrue(players.get(0).isPlaying());
		JSONArray entries = LumiCompassLibNotificationList.getInstance().getNotificationList();
		assertEquals("Please finish the survey Everyday life.", entries.getJSONObject(0).getString("text"));
		assertEquals("42", entries.getJSONObject(0).getString("survey_id"));
		// A reminder without repeat is done.
		assertTrue(LocalNotificationManager.getInstance().getScheduledLocalNotifications().isEmpty());
	}

	@Test
	public void reminderOfAnAppInTheBackgroundIsANotification() throws Exception {
		ActivityController<KWPSmartPanelActivity> activity = logIn();
		activity.pause().stop();

		LocalNotification reminder = reminder("42", "later");
		reminder.setRepeatInterval(30 * 60000L);
		LocalNotificationManager.getInstance().scheduleLocalNotification(reminder);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(30 * 60000L, alarm.getIntervalMs());
		alarms.fireAlarm(alarm);
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Reminder later", shadowOf(notification).getContentText().toString());
		assertEquals("notification_center", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("notification_target"));
		assertNull(reminderDialog());
		// A repeating reminder stays.
		assertTrue(LocalNotificationManager.getInstance().isLocalNotificationScheduled("42:later"));
	}

	@Test
	public void remindersAreCancelledBySurveyIdOrAll() throws Exception {
		LocalNotificationManager manager = LocalNotificationManager.getInstance();
		manager.scheduleLocalNotification(reminder("42", "a"));
		manager.scheduleLocalNotification(reminder("42", "b"));
		manager.scheduleLocalNotification(reminder("43", "c"));
		manager.scheduleLocalNotification(reminder("44", "d"));
		assertEquals(4, alarms.getScheduledAlarms().size());

		manager.cancelLocalNotificationWithId("42:a");
		assertEquals(3, alarms.getScheduledAlarms().size());
		manager.cancelLocalNotifications("42", "s42");
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertTrue(manager.isLocalNotificationScheduled("43:c"));
		// the same survey in another section keeps its reminders
		LocalNotification elsewhere = reminder("43", "e");
		elsewhere.setSectionId("s7");
		manager.scheduleLocalNotification(elsewhere);
		manager.cancelLocalNotifications("43", "s43");
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertTrue(manager.isLocalNotificationScheduled("43:e"));
		manager.cancelLocalNotifications("", null);
		assertEquals(0, alarms.getScheduledAlarms().size());

		manager.scheduleLocalNotification(reminder("42", "e"));
		manager.cancelAllLocalNotifications();
		assertEquals(0, alarms.getScheduledAlarms().size());
		assertTrue(LocalNotificationHelper.loadLocalNotifications().isEmpty());
	}

	@Test
	public void fireTimeKeepsItsTimezoneOffset() throws Exception {
		Calendar time = Calendar.getInstance(TimeZone.getTimeZone("GMT-04:30"));
		time.set(2024, Calendar.MAY, 2, 9, 15, 0);
		LocalNotification reminder = reminder("42", "a");
		reminder.setFireDate(time);
		assertEquals(-16200000, reminder.toJSON().getInt("timezoneOffset"));

		LocalNotificationManager.getInstance().scheduleLocalNotification(reminder);
		Calendar stored = LocalNotificationHelper.loadLocalNotifications().get(0).getFireDate();
		assertEquals(time.getTimeInMillis(), stored.getTimeInMillis());
		assertEquals("GMT-04:30", stored.getTimeZone().getID());
		assertEquals(9, stored.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, stored.get(Calendar.MINUTE));
		assertEquals(time.getTimeInMillis(), alarms.peekNextScheduledAlarm().getTriggerAtMs());
	}
}
