package com.dorvovik.c2dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.drabevan.kwpsmartpanel.KWPSmartPanelActivity;
import com.drabevan.lclib.LumiCompassLibNotificationList;
import com.drabevan.say.ui.R;
import com.drabevan.say.ui.controllers.SayUILandingPageViewController;
import com.drabevan.say.ui.controllers.SayUINotificationCenterViewController;
import com.dorvovik.Re4ctorApplication;
import com.dorvovik.ReactorController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;
import testsupport.SayUISession;
import testsupport.StandIn;

/**
 * Push messages as Firebase hands them to the app's messaging service, and the registration
 * token it hands on to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReactorFirebaseMessagingServiceTest {

	private static final String PAYLOAD = "{\"aps\": {\"alert\": \"A new survey\"}, \"c2dm\": {\"title\": \"Everyday panel\", \"text\": \"A new survey is waiting for you.\"}}";

	private StandInServer server;
	private ActivityController<KWPSmartPanelActivity> activity;
	private ReactorFirebaseMessagingService service;

	@Before
	public void startApp() throws Exception {
		server = StandIn.start();
		activity = SayUISession.start();
		service = Robolectric.buildService(ReactorFirebaseMessagingService.class).create().get();
	}

	@After
	public void stop() {
		SayUISession.stop();
		LumiCompassLibNotificationList.getInstance().deleteNotificationListData();
	}

	private void logIn() {
		SayUISession.logIn(activity, "anna", "Summer2024");
		SayUISession.waitForScreen(SayUILandingPageViewController.class);
	}

	private static RemoteMessage message(String payload) {
		return new RemoteMessage.Builder("panel@fcm.example").addData("payload", payload).build();
	}

	private static java.util.List<Notification> notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void pushMessageIsListedAndOpensTheNotificationCentre() throws Exception {
		logIn();
		service.onMessageReceived(message(PAYLOAD));

		Notification notification = notifications().get(0);
		assertEquals("Everyday panel", shadowOf(notification).getContentTitle().toString());
		assertEquals("A new survey is waiting for you.", shadowOf(notification).getContentText().toString());
		TextView badge = activity.get().findViewById(R.id.notificationCenterNumber);
		StandIn.waitFor("the badge", () -> badge.isShown() && badge.getText().toString().equals("1"));

		// Tapped after the app was closed, the notification opens it on its notification centre.
		Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
		activity.pause().stop().destroy();
		activity = Robolectric.buildActivity(KWPSmartPanelActivity.class, tapped).setup();
		SayUISession.waitForScreen(SayUINotificationCenterViewController.class);
		ListView rows = activity.get().findViewById(R.id.notification_center_list);
		StandIn.waitFor("the message", () -> SayUISession.rows(rows).contains("A new survey is waiting for you."));
	}

	@Test
	public void messagesAreDroppedWhenTurnedOff() throws Exception {
		Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty("c2dm.enabled", "NO");
		service.onMessageReceived(message(PAYLOAD));
		assertEquals(0, notifications().size());
		assertEquals(0, LumiCompassLibNotificationList.getInstance().getNotificationList().length());

		Re4ctorApplication.currentApp.getStorageManager().setPersistentProperty("c2dm.enabled", "YES");
		service.onMessageReceived(message("{\"aps\": {\"alert\": {\"body\": \"Only the alert\"}}}"));
		assertEquals("Only the alert", shadowOf(notifications().get(0)).getContentText().toString());
		assertEquals("Only the alert", LumiCompassLibNotificationList.getInstance().getNotificationList().getJSONObject(0).getString("text"));
	}

	@Test
	public void aDataMessageWithoutPayloadShowsNothing() throws Exception {
		service.onMessageReceived(new RemoteMessage.Builder("panel@fcm.example").addData("survey", "s42").build());
		assertEquals(0, notifications().size());
		assertEquals(0, LumiCompassLibNotificationList.getInstance().getNotificationList().length());
	}

	@Test
	public void registrationTokenReachesTheServer() throws Exception {
		logIn();
		service.onNewToken("fcm-token-1");
		StandIn.waitFor("the token", () -> StandIn.log(server).contains("property c2dm.registrationId=fcm-token-1"));

		// While not connected, the token goes with the client's properties when it connects.
		ReactorController controller = Re4ctorApplication.currentApp.getController();
		controller.disconnectServer();
		StandIn.waitFor("the disconnection", () -> !controller.isConnected());
		service.onNewToken("fcm-token-2");
		service.onNewToken("");
		controller.getCurrentSection().invokeTarget("__connect");
		StandIn.waitFor("the client info", () -> StandIn.log(server).matches("(?s).*client \\d+ ticket \\w+ .*c2dm.registrationId=fcm-token-2.*"));
		assertFalse(StandIn.log(server).contains("property c2dm.registrationId=fcm-token-2"));
	}
}
