package com.drabevan.say.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.lclib.reminders.LocalNotification;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.drabevan.say.ui.controllers.SayUINotificationViewController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * The notification centre behind the landing page's bell: the notifications the app stored (a
 * push message and a reminder of a survey), newest first, each opened on the notification screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SayUINotificationCenterTest {

	private ActivityController<KWPSmartPanelActivity> activity;

	@Before
	public void startApp() throws Exception {
		StandIn.start();
		activity = SayUISession.start();
	}

	@After
	public void stop() {
		SayUISession.stop();
	}

	@Test
	public void listsTheNotificationsAndOpensOne() throws Exception {
		LumiCompassLibNotificationList notifications = LumiCompassLibNotificationList.getInstance();
		notifications.storePushNotificationData("{\"c2dm\": {\"text\": \"Welcome to the panel!\"}}");
		notifications.storeLocalNotificationData(new LocalNotification(new JSONObject()
				.put("alertBody", "Everyday life is waiting for you.").put("surveyId", "42")));
		SayUISession.logIn(activity, "anna", "Summer2024");
		SayUILandingPageViewController landing = SayUISession.waitForScreen(SayUILandingPageViewController.class);
		TextView badge = landing.rootView.findViewById(R.id.notificationCenterNumber);
		StandIn.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals("2", badge.getText().toString());

		landing.rootView.findViewById(R.id.notificationCenterButton).performClick();
		SayUINotificationCenterViewController center = SayUISession.waitForScreen(SayUINotificationCenterViewController.class);
		ListView list = center.rootView.findViewById(R.id.notification_center_list);
		String[] rows = SayUISession.rows(list).split("\n");
		assertEquals(2, rows.length);
		assertTrue(rows[0], rows[0].endsWith(" / Everyday life is waiting for you."));
		assertTrue(rows[1], rows[1].endsWith(" / Welcome to the panel!"));

		SayUISession.clickRow(list, "Everyday life is waiting");
		SayUINotificationViewController notification = SayUISession.waitForScreen(SayUINotificationViewController.class);
		assertEquals("Everyday life is waiting for you.", ((TextView) notification.rootView.findViewById(R.id.notification_body)).getText().toString());
		assertEquals(rows[0].substring(0, rows[0].indexOf(" / ")), ((TextView) notification.rootView.findViewById(R.id.notification_title)).getText().toString());
		TextView openSurvey = notification.rootView.findViewById(R.id.notification_survey_button);
		assertTrue(openSurvey.isShown());
		assertEquals("Open survey", openSurvey.getText().toString());
		assertEquals(1, notifications.getNumberOfNewNotifications());

		notification.rootView.findViewById(R.id.top_title_bar_back).performClick();
		assertTrue(SayUISession.waitForScreen(SayUINotificationCenterViewController.class) == center);
		center.rootView.findViewById(R.id.top_title_bar_archived).performClick();
		assertEquals("Archived\n", SayUISession.rows(list));
		center.rootView.findViewById(R.id.top_title_bar_back).performClick();
		assertTrue(SayUISession.waitForScreen(SayUILandingPageViewController.class) == landing);
		StandIn.waitFor("the badge to count one", () -> badge.getText().toString().equals("1"));
	}
}
